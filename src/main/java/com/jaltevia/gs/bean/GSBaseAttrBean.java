/*
 * Collects the attributes sent with every event. The device fields are filled at construction. The
 * game version, ad device ids and user source are added through the three setters before Gson
 * turns the bean into JSON.
 */
package com.jaltevia.gs.bean;

import android.content.Context;

import com.google.gson.JsonObject;
import com.jaltevia.core.GameHelp;

/**
 * Base attributes of a GS event: the device's system, model and network, plus the values the GS
 * SDK sets (game version, ad device ids, user source). Serialised with Gson, so null fields are
 * left out.
 */
public class GSBaseAttrBean {

	/**
	 * Field initialisers run before the constructor body, so os and sdkVersion are present even
	 * when the context is null.
	 */
	private String os = GameHelp.getOs();
	private String sdkVersion = GameHelp.getSDKVersion();
	private String osVersion;
	private String phoneModel;
	private String network;
	/**
	 * These three stay null until their setters run, so a bean serialised before the setters are
	 * called carries none of them.
	 */
	private String gameVersion;
	private String userSourceAttr;
	private JsonObject adDeviceId;

	public GSBaseAttrBean(Context context) {
		// The context-dependent values stay null when no context is given.
		if (context != null) {
			this.osVersion = GameHelp.getOsVersion(context);
			this.phoneModel = GameHelp.getModel(context);
			this.network = GameHelp.getNetWork(context);
		}
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public void setUserSourceAttr(String userSourceAttr) {
		this.userSourceAttr = userSourceAttr;
	}

	public void setAdDeviceId(JsonObject adDeviceId) {
		this.adDeviceId = adDeviceId;
	}
}
