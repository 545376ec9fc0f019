/*
 * Stores a RiverSDKSettings object field by field in a private SharedPreferences file, and builds
 * a new one from that file. Every method reaches the file through prefs(), so they all share it.
 * save writes all twenty keys in one batch, load reads them back in the constructor's argument
 * order, and saveAppLanguage changes only the language key. The third-login list is the only field
 * that isn't a string: it is kept as one comma-joined string and split again on load.
 */
package com.lanrato.riversdk.core.cloudsettings.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the server's SDK settings in SharedPreferences under the keys of CloudSettingsSharePreKey,
 * so they hold from one run to the next until the next init replaces them.
 */
public class CloudSettingsDao {

    /**
     * Name of the file all three methods share; changing it would leave settings saved earlier
     * unread.
     */
    private static final String PREFS_NAME = "river_cloud_settings";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context lets callers pass any Context, such as an
        // Activity, and still reach the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null field removes its key.
     */
    public static void save(Context context, RiverSDKSettings settings) {
        // Read once so the null check and the join below use the same list; a null list removes
        // the key, while an empty list is stored as an empty string.
        List<String> thirdLogins = settings.getThirdLoginList();
        // All puts go into one editor and are applied together, so readers never see a mix of old
        // and new keys; apply() updates memory at once and writes to disk in the background.
        // Example: a third-login list [a, b] is stored as "a,b".
        prefs(context).edit()
                .putString(CloudSettingsSharePreKey.RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW, settings.getAllowCloseLoginView())
                .putString(CloudSettingsSharePreKey.RIVERSDK_SHOW_SDK_LOGO, settings.getShowSDKLogo())
                .putString(CloudSettingsSharePreKey.RIVERSDK_SHOW_BILLING_ERROR_DIALOG, settings.getShowBillingErrorDialog())
                .putString(CloudSettingsSharePreKey.RIVERSDK_OPEN_SDK_UPDATE, settings.getOpenSDKUpdate())
                .putString(CloudSettingsSharePreKey.RIVERSDK_SHOW_NOTIFICATION_DIALOG, settings.getShowNotificationDialog())
                .putString(CloudSettingsSharePreKey.RIVERSDK_USER_MODE, settings.getUserMode())
                .putString(CloudSettingsSharePreKey.RIVERSDK_APP_LANGUAGE, settings.getAppLanguage())
                .putString(CloudSettingsSharePreKey.RIVERSDK_THIRD_LOGIN_LIST,
                        thirdLogins == null ? null : TextUtils.join(",", thirdLogins))
                .putString(CloudSettingsSharePreKey.RIVERSDK_SHOW_PRE_LOGIN_VIEW, settings.getShowPreLoginView())
                .putString(CloudSettingsSharePreKey.RIVERSDK_SHOW_WELCOME_DIALOG, settings.getShowWelcomeDialog())
                .putString(CloudSettingsSharePreKey.RIVERSDK_PLAYPOINTS_PRODUCTIDS, settings.getPlayPointsProductIds())
                .putString(CloudSettingsSharePreKey.RIVERSDK_GIFTCARD_PRODUCTIDS, settings.getGiftCardProductIds())
                .putString(CloudSettingsSharePreKey.RIVERSDK_PREREGISTER_PRODUCTID, settings.getPreRegisterProductId())
                .putString(CloudSettingsSharePreKey.RIVERSDK_KOREA_AGE_LEVEL, settings.getKoreaAgeLevel())
                .putString(CloudSettingsSharePreKey.RIVERSDK_BRAND_TLD, settings.getBrandTLD())
                .putString(CloudSettingsSharePreKey.RIVERSDK_BRAND_SLD, settings.getBrandSLD())
                .putString(CloudSettingsSharePreKey.RIVERSDK_USERCENTER_TAG, settings.getUserCenterTag())
                .putString(CloudSettingsSharePreKey.RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS, settings.getReportEventBlockUrlPaths())
                .putString(CloudSettingsSharePreKey.RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS, settings.getReportEventAllowUrlPaths())
                .putString(CloudSettingsSharePreKey.RIVERSDK_COLLECT_PPACTION, settings.getCollectPPAction())
                .apply();
    }

    /**
     * The settings kept by the last init.
     */
    public static RiverSDKSettings load(Context context) {
        SharedPreferences p = prefs(context);
        // Fetched before the constructor call because its stored form has to be split into a list
        // first.
        String thirdLogins = p.getString(CloudSettingsSharePreKey.RIVERSDK_THIRD_LOGIN_LIST, null);
        // Argument order must match the constructor's parameter order and the set of keys save
        // writes. Missing keys come back null, except the third-login list, which is always a new
        // mutable list: "a,b" gives [a, b], while a missing or empty value gives []. String.split
        // drops trailing empty pieces, so "a,b," also gives [a, b].
        return new RiverSDKSettings(
                p.getString(CloudSettingsSharePreKey.RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_SHOW_SDK_LOGO, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_SHOW_BILLING_ERROR_DIALOG, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_OPEN_SDK_UPDATE, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_SHOW_NOTIFICATION_DIALOG, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_USER_MODE, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_APP_LANGUAGE, null),
                TextUtils.isEmpty(thirdLogins) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(thirdLogins.split(","))),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_SHOW_PRE_LOGIN_VIEW, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_SHOW_WELCOME_DIALOG, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_PLAYPOINTS_PRODUCTIDS, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_GIFTCARD_PRODUCTIDS, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_PREREGISTER_PRODUCTID, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_KOREA_AGE_LEVEL, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_BRAND_TLD, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_BRAND_SLD, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_USERCENTER_TAG, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS, null),
                p.getString(CloudSettingsSharePreKey.RIVERSDK_COLLECT_PPACTION, null));
    }

    /**
     * The app language: set by the game (sqSDKSetLocalLanguage) or by the server's settings.
     */
    public static void saveAppLanguage(Context context, String language) {
        // Changes only the language key and leaves the others as they are; the next save writes
        // settings.getAppLanguage() over it, and a null language removes the key.
        prefs(context).edit().putString(CloudSettingsSharePreKey.RIVERSDK_APP_LANGUAGE, language).apply();
    }
}
