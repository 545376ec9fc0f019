/*
 * Reads feature switches set as meta-data in the app manifest. useOldSlgLoginService reads one key
 * through GameUtils.getMetaDataValue; the notification key is only exposed as a constant for other
 * code to read.
 */
package com.jaltevia.configuration;

import android.app.Activity;

import com.jaltevia.core.GameUtils;

/**
 * 触发器配置，在AndroidManifest中配置，告知游戏使用特定的特性（字段前缀为KarmaUse或类似）或不使用特定的特性（以KarmaDisable开头或类似）
 * 目前包括：
 * 1. 是否使用旧的SLG游戏登录服务（KarmaUseOldSlgLoginService）
 * 2. 是否在SDK初始化时候自动请求通知权限 （KarmaDisableAutomaticRequestNotificationPermission）
 */
public class TriggerKeys {
	// 1. 是否使用旧的SLG游戏登录服务
	private static final String USE_OLD_SLG_LOGIN_SERVICE = "KarmaUseOldSlgLoginService";
	public static boolean useOldSlgLoginService(Activity context) {
		boolean ret = false;
		try {
			Object object = GameUtils.getMetaDataValue(context, USE_OLD_SLG_LOGIN_SERVICE);
			// Only a Boolean value counts; a missing key, any other type or any exception gives
			// false.
			if (object instanceof Boolean) {
				ret = (Boolean) object;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 2. 是否在初始化时自动请求推送权限
	public static final String DISABLE_AUTOMATIC_REQUEST_NOTIFICATION_PERMISSION = "KarmaDisableAutomaticRequestNotificationPermission";
}
