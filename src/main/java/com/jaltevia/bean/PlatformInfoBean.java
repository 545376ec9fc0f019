/*
 * Snapshot of the package, app version and role data for one purchase; the field names serve as
 * the keys Gson writes.
 */
package com.jaltevia.bean;

import android.app.Activity;

import com.jaltevia.core.GameHelp;

/**
 * The game and device state sent with a purchase ("platformInfo"), serialised with Gson. The
 * activity is read at construction and not kept; a null activity throws.
 */
public class PlatformInfoBean {
	private String packageName;
	private String appVersion;
	private String gameVersion;
	private String castleLevel;
	private String roleLevel;
	private String roleId;

	public PlatformInfoBean(Activity activity, String gameVersion, String castleLevel,
			String roleLevel, String roleId) {
		this.packageName = activity.getPackageName();
		// withCode false gives the bare version name, e.g. "0.0.38", or "" when the package lookup
		// fails.
		this.appVersion = GameHelp.getVersionName(activity, false);
		this.gameVersion = gameVersion;
		this.castleLevel = castleLevel;
		this.roleLevel = roleLevel;
		this.roleId = roleId;
	}
}
