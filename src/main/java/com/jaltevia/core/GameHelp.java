/*
 * Static helper shared by the whole SDK, with three pieces of process-wide state: the application
 * context set by initUltraGameSDK, a cache of manifest meta-data text, and the advertising id set
 * by setGpsAdId. Every configuration getter goes through config(), which resolves a context, reads
 * the meta-data once and keeps the text. Most device getters read Android services and turn any
 * exception into "", "none" or 0, logging it instead of throwing. initUltraGameSDK should run
 * first, because the getters that take no context depend on its cached context or on KarmaSDK's.
 */
package com.jaltevia.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Device information, ids, times and the SDK configuration. The configuration is the app's manifest
 * meta-data (keys Karma...), read through GameUtils.getMetaDataValue; calls that pass a null context
 * use the application context cached by initUltraGameSDK, else KarmaSDK's context.
 */
public class GameHelp {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Meta-data names read from the app's manifest; each string is also the key under which its
     * text is cached in sConfig.
     */
    private static final String KEY_APP_ID = "KarmaAppId";
    private static final String KEY_CHANNEL_ID = "KarmaChannelId";
    private static final String KEY_CHANNEL_NAME = "KarmaChannelName";
    private static final String KEY_CP_ID = "KarmaCpId";
    private static final String KEY_CP_NAME = "KarmaCpName";
    private static final String KEY_PUBLISH_REGION = "KarmaPublishRegion";
    private static final String KEY_SPECIAL_NAME = "KarmaSpecialName";
    private static final String KEY_USER_URL = "KarmaUserUrl";
    private static final String KEY_USER_URL_BACKUP = "KarmaUserUrlBackup";
    private static final String KEY_SDK_URL = "KarmaSdkUrl";
    private static final String KEY_GS_URL = "KarmaGSUrl";
    private static final String KEY_UPLOAD_URL = "KarmaUploadUrl";
    private static final String KEY_FAQ_URL = "KarmaFaqUrl";
    private static final String KEY_NOTICE_PREFIX = "KarmaNoticePrefix";
    private static final String KEY_USER_KEY = "KarmaUserKey";
    private static final String KEY_FB_FRIEND_KEY = "KarmaFBFriendKey";
    private static final String KEY_GS_KEY = "KarmaGSKey";
    private static final String KEY_GRP = "KarmaGRp";
    private static final String KEY_URP = "KarmaURp";
    private static final String KEY_AD_IMPLY = "KarmaADImply";
    private static final String KEY_GS_IMPLY = "KarmaGSImply";
    private static final String KEY_PAY_IMPLY = "KarmaPayImply";
    private static final String KEY_LOGIN_IMPLY = "KarmaLoginImply";
    private static final String KEY_THIRD_PLUGIN = "KarmaThirdPlugin";
    private static final String KEY_GP_PRE_REGIST_GOODS = "KarmaGPPreRegistGoodList";
    private static final String KEY_ENABLE_FAQ = "KarmaEnableFaq";

    /**
     * Holds the application context, so the cache never keeps an Activity alive; null until
     * initUltraGameSDK, and replaced on each call to it.
     */
    private static Context sAppContext = null;
    /**
     * Text of each meta-data key already read. Entries are never removed, so once a key is read
     * its value is fixed for the rest of the process. The map is guarded by its own monitor
     * because getters can run on any thread.
     */
    private static final Map<String, String> sConfig = new HashMap<String, String>();
    /**
     * Never null: it starts as "" and setGpsAdId maps null to "".
     */
    private static String sGpsAdId = "";

    // ---------------------------------------------------------------- steps

    /**
     * Caches the application context and reads the configuration once.
     */
    public static void initUltraGameSDK(Context context) {
        // Keeping the application context rather than the caller's Activity means this static
        // field does not hold a finished Activity in memory.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Besides logging, these three reads fill sConfig for the app, channel and cp id.
        logger.debug("appId: %s, channelId: %s, cpId: %s", getAppId(sAppContext), getChannelId(sAppContext),
                getCpId(sAppContext));
    }

    /**
     * Creates the notification channels the local pushes are posted to, one per notification type,
     * with the type number as channel id.
     */
    public static void initNotifyChannel(Activity activity) {
        // Notification channels exist only from Android 8; earlier versions post without one, so
        // there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The array is indexed by type minus NOTIFY_RESOURCE, so the loop relies on the four types
        // being consecutive in this order: the first type gets "resource" and the last gets
        // "normal". A new type needs its name added here.
        String[] names = {"resource", "activity", "strength", "normal"};
        for (int type = Params.NOTIFY_RESOURCE; type <= Params.NOTIFY_NORMAL; type++) {
            NotificationChannel channel = new NotificationChannel(String.valueOf(type),
                    names[type - Params.NOTIFY_RESOURCE], NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not reset it, so running this on
            // every launch keeps the player's channel settings.
            manager.createNotificationChannel(channel);
        }
    }

    // ---------------------------------------------------------------- configuration

    private static Context context(Context context) {
        // Resolution order: the caller's context, then sAppContext, then KarmaSDK's. Callers treat
        // a null result as missing configuration, or catch the resulting failure.
        if (context != null) {
            return context;
        }
        if (sAppContext != null) {
            return sAppContext;
        }
        return KarmaSDK.getInstance().getContext();
    }

    /** The meta-data value as text ("" when missing), kept once read. */
    private static String config(Context context, String key) {
        // A cached key is returned without looking at the context argument, so a different context
        // passed later cannot change the value.
        synchronized (sConfig) {
            String cached = sConfig.get(key);
            if (cached != null) {
                return cached;
            }
        }
        Context c = context(context);
        // Neither a missing context nor a missing key is cached, so each such call repeats the
        // lookup and returns "".
        if (c == null) {
            return "";
        }
        Object value = GameUtils.getMetaDataValue(c, key);
        if (value == null) {
            return "";
        }
        // String.valueOf turns whatever the meta-data holds into text: an Integer 10001 becomes
        // "10001", and a Boolean true becomes "true".
        String text = String.valueOf(value);
        // The lock was released during the read, so two threads racing on one key can both read
        // it; they store the same text.
        synchronized (sConfig) {
            sConfig.put(key, text);
        }
        return text;
    }

    public static String getAppId(Context context) {
        return config(context, KEY_APP_ID);
    }

    public static String getChannelId(Context context) {
        return config(context, KEY_CHANNEL_ID);
    }

    public static String getChannelName(Context context) {
        return config(context, KEY_CHANNEL_NAME);
    }

    public static String getCpId(Context context) {
        return config(context, KEY_CP_ID);
    }

    /**
     * Getters without a context parameter pass null and so depend on sAppContext or KarmaSDK's
     * context. Before either exists they return "" and cache nothing.
     */
    public static String getCpName() {
        return config(null, KEY_CP_NAME);
    }

    public static String getPublishRegion() {
        return config(null, KEY_PUBLISH_REGION);
    }

    public static String getSpecialName() {
        return config(null, KEY_SPECIAL_NAME);
    }

    public static String getUserUrl() {
        return config(null, KEY_USER_URL);
    }

    public static String getUserUrlBackup() {
        return config(null, KEY_USER_URL_BACKUP);
    }

    public static String getSdkUrl(Context context) {
        return config(context, KEY_SDK_URL);
    }

    public static String getGSUrl(Context context) {
        return config(context, KEY_GS_URL);
    }

    public static String getUploadUrl(Context context) {
        return config(context, KEY_UPLOAD_URL);
    }

    /** Base address of the SDK's own FAQ pages (KarmaFaq). */
    public static String getFaqUrl(Context context) {
        return config(context, KEY_FAQ_URL);
    }

    public static String getNoticePrefix() {
        return config(null, KEY_NOTICE_PREFIX);
    }

    public static String getUserKey() {
        return config(null, KEY_USER_KEY);
    }

    public static String getFBFriendKey() {
        return config(null, KEY_FB_FRIEND_KEY);
    }

    public static String getGSKey() {
        return config(null, KEY_GS_KEY);
    }

    public static String getGRp() {
        return config(null, KEY_GRP);
    }

    public static String getURp() {
        return config(null, KEY_URP);
    }

    public static String getADImply() {
        return config(null, KEY_AD_IMPLY);
    }

    public static String getGSImply() {
        return config(null, KEY_GS_IMPLY);
    }

    public static String getPayImply() {
        return config(null, KEY_PAY_IMPLY);
    }

    public static String getLoginImply() {
        return config(null, KEY_LOGIN_IMPLY);
    }

    public static String getThirdPlugin() {
        return config(null, KEY_THIRD_PLUGIN);
    }

    /**
     * The pre-registration reward product ids, comma-separated in the meta-data.
     */
    public static List<String> getGPPreRegistGoodList() {
        List<String> list = new ArrayList<String>();
        // Items are trimmed and empty ones dropped: " a, ,b " gives [a, b]. An unset key ("")
        // splits into one empty item, so the result is an empty list.
        for (String id : config(null, KEY_GP_PRE_REGIST_GOODS).split(",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                list.add(id.trim());
            }
        }
        return list;
    }

    public static boolean enableFaq() {
        // parseBoolean is true only for "true" in any letter case; "", "1" and "yes" all give
        // false.
        return Boolean.parseBoolean(config(null, KEY_ENABLE_FAQ));
    }

    /**
     * Major, jar and native library versions, plus the small version; constants only, so it
     * works before Params.init.
     */
    public static String getSDKVersion() {
        // The first three parts are joined with dots, and the small version is appended with no
        // separator.
        return Params.SDK_MAJOR_VERSION + "." + Params.JAR_VERSION + "." + Params.SO_VERSION + Params.SDK_SMALLVERSION;
    }

    // ---------------------------------------------------------------- ids

    /**
     * The launch id GameApplication stores (advertising id or its random stand-in), else the
     * advertising id.
     */
    public static String getDeviceCode() {
        // An empty or null launch id falls back to sGpsAdId, which is itself "" until setGpsAdId
        // runs. The result can therefore be empty but never null.
        String launchId = KarmaSDK.getInstance().getLaunchBean().getLaunchId();
        if (!TextUtils.isEmpty(launchId)) {
            return launchId;
        }
        return sGpsAdId;
    }

    public static String getGpsAdId() {
        return sGpsAdId;
    }

    public static void setGpsAdId(String gpsAdId) {
        sGpsAdId = gpsAdId == null ? "" : gpsAdId;
    }

    /**
     * The Adjust adid AdJust stores, "" when none is stored.
     */
    public static String getAdjustAdid(Context context) {
        try {
            // The preference file name joins two CONSTVALUE entries, and the second entry is also
            // the key read from that file.
            String fileName = Params.CONSTVALUE[71] + Params.CONSTVALUE[223];
            return GameUtils.getValuefromSpByFile(context(context), fileName, Params.CONSTVALUE[223]);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    public static String getCId() {
        return JniInterface.getInstance().getCId();
    }

    public static String getCSt() {
        return JniInterface.getInstance().getCSt();
    }

    // ---------------------------------------------------------------- device

    public static String getOs() {
        return "android";
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getPhoneName() {
        return Build.MANUFACTURER;
    }

    public static String getHardwareInfo() {
        return Build.HARDWARE;
    }

    public static String getLanguage() {
        // Read from the current default locale on each call, so it follows a locale change. For
        // en_US this gives "en", and getCountry gives "US"; for a locale without a country,
        // getCountry gives "".
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getAndroidID(Context context) {
        try {
            // A null id, or any exception such as having no context, gives "".
            String id = Settings.Secure.getString(context(context).getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", the network's own type name, or "none" when not connected.
     */
    public static String getNetWork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context(context).getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without the network-state permission this throws SecurityException, which is caught
            // below, and the result is "none".
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes are sorted into generations: the 2G types listed, LTE and IWLAN
                // as "4g", NR as "5g". Any other known subtype, such as HSPA or UMTS, falls to the
                // default "3g".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    // An unknown subtype reports the network's type name instead, e.g. "MOBILE"
                    // becomes "mobile".
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return info.getTypeName().toLowerCase(Locale.US);
                    default:
                        return "3g";
                }
            }
            // A network that is neither Wi-Fi nor mobile, such as Ethernet, gives its lower-cased
            // type name, "ethernet".
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "none";
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context(context).getSystemService(Context.TELEPHONY_SERVICE);
            // A null name becomes "", and any exception, including a missing telephony service,
            // also gives "".
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * The device id, which Android lets an app read only below Android 10 and with the phone-state
     * permission; "" otherwise.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context(context).getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws SecurityException, which the catch
            // turns into "".
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * The subscriber id, readable under the same limits as getImei; "" otherwise.
     */
    public static String getImsi(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context(context).getSystemService(Context.TELEPHONY_SERVICE);
            // The same permission rule as getDeviceId applies, and a SecurityException likewise
            // ends as "".
            String id = tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * The Wi-Fi MAC address, which Android hides from Android 6 on; "" then.
     */
    @SuppressWarnings("deprecation")
    public static String getMac(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return "";
        }
        try {
            // The Wi-Fi service is taken from the application context, because on older Android
            // getting it from an Activity can keep that Activity in memory.
            WifiManager wm = (WifiManager) context(context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * The display's full size in pixels as "width*height".
     */
    @SuppressWarnings("deprecation")
    public static String getResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the status and navigation bars, and width and height follow the
        // current orientation: "1080*2400" in portrait becomes "2400*1080" in landscape.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getOpenGLVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context(context).getSystemService(Context.ACTIVITY_SERVICE);
            // The version comes as "major.minor", e.g. "3.2"; any exception gives "".
            return am.getDeviceConfigurationInfo().getGlEsVersion();
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * Total memory in bytes from ActivityManager, or 0 on any failure; both public callers turn 0
     * into "".
     */
    private static long totalRam() {
        try {
            ActivityManager am = (ActivityManager) context(null).getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return 0;
    }

    /** Total memory in GB with two decimals, "" when unknown. */
    public static String getTotalRamByGB() {
        long bytes = totalRam();
        // Divides by 1024³ and formats with Locale.US, so the decimal point is always ".". For
        // example, 8,589,934,592 bytes gives "8.00" and 3,000,000,000 gives "2.79".
        return bytes <= 0 ? "" : String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024 * 1024));
    }

    /** Total memory in bytes, "" when unknown. */
    public static String getTotalRamByByte() {
        long bytes = totalRam();
        return bytes <= 0 ? "" : String.valueOf(bytes);
    }

    /**
     * 1 when the device looks like an emulator (build fingerprint, model, hardware or product of
     * the emulator images), else 0.
     */
    public static int getIsSimulate() {
        // A single match is enough. These are plain string tests on Build fields, so a real device
        // whose build carries such values also gives 1.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        return emulator ? 1 : 0;
    }

    /**
     * The app's version name; with withCode, the version code follows in brackets, e.g.
     * "0.0.38(31)".
     */
    @SuppressWarnings("deprecation")
    public static String getVersionName(Context context, boolean withCode) {
        try {
            Context c = context(context);
            // Flags 0 ask only for the basic package info, and the lookup is for this app's own
            // package.
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            String name = info.versionName == null ? "" : info.versionName;
            // A null versionName becomes "", so withCode then gives e.g. "(31)"; versionCode is
            // the int code.
            return withCode ? name + "(" + info.versionCode + ")" : name;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return "";
    }

    /**
     * The display cutout's safe insets in pixels as JSON, e.g. {"left":0,"top":80,"right":0,"bottom":0};
     * all 0 without a cutout or below Android 9.
     */
    public static String getSafeInsetInfo(Activity activity) {
        int left = 0, top = 0, right = 0, bottom = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getRootWindowInsets is null while the view is not attached, e.g. early in onCreate,
            // and then all four insets stay 0.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                left = cutout.getSafeInsetLeft();
                top = cutout.getSafeInsetTop();
                right = cutout.getSafeInsetRight();
                bottom = cutout.getSafeInsetBottom();
            }
        }
        // Keys are written in the order left, top, right, bottom, and the values are whole pixels.
        JsonObject json = new JsonObject();
        json.addProperty("left", left);
        json.addProperty("top", top);
        json.addProperty("right", right);
        json.addProperty("bottom", bottom);
        return json.toString();
    }

    /**
     * Whether Google Play services is installed and enabled; when not and showTip is set, a toast
     * tells the player.
     */
    public static boolean checkPlayServices(Activity activity, boolean showTip) {
        boolean available = false;
        try {
            // Only the installed package's enabled flag is read. A missing package throws
            // NameNotFoundException and counts as unavailable.
            available = activity.getPackageManager()
                    .getApplicationInfo("com.google.android.gms", 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            available = false;
        }
        if (!available && showTip) {
            // Posted to the UI thread because a Toast needs a Looper thread, and this method may
            // be called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Google Play services is not available", Toast.LENGTH_LONG).show();
                }
            });
        }
        return available;
    }

    // ---------------------------------------------------------------- times

    /** Seconds since the epoch. */
    public static long getTenTime() {
        // Integer division drops the milliseconds, e.g. 12,999 ms gives 12.
        return System.currentTimeMillis() / 1000;
    }

    /** Milliseconds since the epoch, as text. */
    public static String getThirteenTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Milliseconds since the epoch. */
    public static long getThirteenTimeLong() {
        return System.currentTimeMillis();
    }

    public static String getTimeByTimeStamp(String pattern, long timeStamp) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. It uses
        // the device time zone, Locale.US keeps the digits ASCII, and a bad pattern throws
        // IllegalArgumentException to the caller.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeStamp));
    }

    /**
     * Replaces every digit of another script with its ASCII digit, through KarmaSDK's small-language
     * map (e.g. "٣" becomes "3").
     */
    public static String transferAlaboNumber(String s) {
        if (s == null) {
            return null;
        }
        HashMap<String, String> map = KarmaSDK.getInstance().getSmallLanguageMap();
        // With an empty map the same string is returned unchanged, and no copy is made.
        if (map.isEmpty()) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        // Works one UTF-16 char at a time, so only single-char keys can match. Characters not in
        // the map, such as ASCII digits and letters, pass through unchanged.
        for (int i = 0; i < s.length(); i++) {
            String c = String.valueOf(s.charAt(i));
            String digit = map.get(c);
            sb.append(digit != null ? digit : c);
        }
        return sb.toString();
    }

    /**
     * Whether the order, whose id starts with its time as yyyyMMddHHmmss, is younger than the given
     * number of days. An id without a readable time counts as expired.
     */
    public static boolean isOrderValid(String order, int days) {
        try {
            // Digits are converted first, so an id written with another script's digits still
            // parses. A null id, or one shorter than 14 chars, throws inside the try and gives
            // false.
            Date time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(transferAlaboNumber(order).substring(0, 14));
            // 24L keeps the product a long: 30 days is 2,592,000,000 ms, which would overflow an
            // int. A time in the future gives a negative age and so counts as valid.
            return System.currentTimeMillis() - time.getTime() < days * 24L * 60 * 60 * 1000;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
        return false;
    }
}
