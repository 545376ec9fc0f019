/*
 * Gathers common device and app information for events. Most values are captured once, when the
 * object is built, through field initializers and the constructor. castleLevel, humanId, gameVer
 * and abTest are set later by callers.
 */
package com.jaltevia.gs.bean;

import android.content.Context;

import com.google.gson.JsonArray;
import com.jaltevia.core.GameHelp;

public class GSCommonInfoBean {

	/**
	 * castleLevel and humanId hold "-1" until a caller sets them.
	 */
	private String castleLevel = "-1";
	private String humanId = "-1";
	private int isServer = 2;
  /**
   * These initializers run before the constructor body and need no context, so they are filled
   * even when the constructor receives null.
   */
  private String gpsAdid = GameHelp.getDeviceCode();
	private String country = GameHelp.getCountry();
	private String language = GameHelp.getLanguage();
	private int isSimulate = GameHelp.getIsSimulate();
	private String totalRamGB = GameHelp.getTotalRamByGB();
	private String totalRamByte = GameHelp.getTotalRamByByte();
	private String openGLVersion;
	private String appVer;
	private String androidId;
	private String packageName;
	private String adid;
	private String gameVer;
	private JsonArray abTest;

	/**
	 * openGLVersion is fetched with the context before the null check. appVer, androidId,
	 * packageName and adid stay null when the context is null.
	 */
	public GSCommonInfoBean(Context context) {
		this.openGLVersion = GameHelp.getOpenGLVersion(context);
		if (context != null) {
			this.appVer = GameHelp.getVersionName(context, true);
			this.androidId = GameHelp.getAndroidID(context);
			this.packageName = context.getPackageName();
			this.adid = GameHelp.getAdjustAdid(context);
		}
	}

	public String getOpenGLVersion() {
		return openGLVersion;
	}

	public void setOpenGLVersion(String openGLVersion) {
		this.openGLVersion = openGLVersion;
	}

	public String getGameVer() {
		return gameVer;
	}

	public void setGameVer(String gameVer) {
		this.gameVer = gameVer;
	}

	public JsonArray getAbTest() {
		return abTest;
	}

	public void setAbTest(JsonArray abTest) {
		this.abTest = abTest;
	}

	public String getCastleLevel() {
		return castleLevel;
	}

	public void setCastleLevel(String castleLevel) {
		this.castleLevel = castleLevel;
	}

	public String getHumanId() {
		return humanId;
	}

	public void setHumanId(String humanId) {
		this.humanId = humanId;
	}

}
