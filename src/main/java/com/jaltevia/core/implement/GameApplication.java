/*
 * Starts the SDK when the app's main process launches. Loading the class loads a native library.
 * In the process whose name equals the package name, startup installs MultiDex and runs the
 * language, JNI and Params setup. It then resolves a launch id and starts the game SDK. The launch
 * id is reused from shared preferences if one was stored; otherwise a background thread asks
 * Google Play services for the advertising id or makes a random id, stores it and marks the launch
 * bean finished. onCreate later initializes Facebook and KarmaSDK, and initGameApplication runs
 * the whole startup as one static call for any Application, without MultiDex or Facebook.
 */
package com.jaltevia.core.implement;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class GameApplication extends MultiDexApplication {
    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Set in attachBaseContext and compared again in onCreate; Android calls attachBaseContext
     * first, so the value is filled in by the time onCreate reads it.
     */
    private String packageName = null;
    private String processName = "";

    static {
        // Runs when the class is initialized, which happens before attachBaseContext, so the
        // native library is loaded before JniInterface is called during startup.
        System.loadLibrary("karmagame-sdk");
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        packageName = base.getPackageName();
        // An empty name, returned when /proc cannot be read, skips every step below but the base
        // context, just as a secondary process would.
        processName = getProcessName();
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            logger.debug("MultiDex install %s at thread: %s", packageName, Thread.currentThread());
            // MultiDex.install runs before any SDK call, so classes in secondary dex files can be
            // loaded by them.
            MultiDex.install(base);
            try {
                /**
                 * 小语种工具初始化
                 */
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(GameApplication.this);
                // Params.init comes before every read of Params.CONSTVALUE in this method,
                // including the key and prefix entries used for the launch id.
                Params.init();
                // In this file the finish flag is only set right after a launch id, so a finished
                // bean skips the whole lookup.
                if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    String launchIdKey = Params.CONSTVALUE[33];
                    String launchId = GameUtils.getValuefromSP(GameApplication.this, launchIdKey);
                    // A stored id is reused as is, so the launch id stays the same across runs
                    // once one has been saved.
                    if (!TextUtils.isEmpty(launchId)) {
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    } else {
                        // The advertising id lookup blocks, and Google Play services rejects it on
                        // the main thread, so it runs here; startup does not wait for this thread.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(base);
                                    // With ad tracking limited, the advertising id is not used,
                                    // and a random UUID behind the prefix held at index 34 becomes
                                    // the launch id.
                                    if (info.isLimitAdTrackingEnabled()) {
                                        String randomId = new StringBuilder(String.valueOf(Params.CONSTVALUE[34])).append(UUID.randomUUID().toString()).toString();
                                        // setValueforSP receives a single string joining the key,
                                        // the entry at index 4 and the id, in that order.
                                        GameUtils.setValueforSP(GameApplication.this, new StringBuilder(String.valueOf(launchIdKey)).append(Params.CONSTVALUE[4]).append(randomId).toString());
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(randomId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    } else {
                                        String gpsAdId = info.getId();
                                        if (null != gpsAdId && gpsAdId.equals("00000000-0000-0000-0000-000000000000")) {
                                            gpsAdId = "EmptyGS" + UUID.randomUUID().toString();
                                            logger.warn("setup random gpsId: " + gpsAdId);
                                        }
                                        // The advertising id, possibly replaced above, is stored,
                                        // handed to GameHelp and set as the launch id.
                                        GameUtils.setValueforSP(GameApplication.this, new StringBuilder(String.valueOf(launchIdKey)).append(Params.CONSTVALUE[4]).append(gpsAdId).toString());
                                        GameHelp.setGpsAdId(gpsAdId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(gpsAdId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                } catch (Exception e) {
                                    logger.error("occur exception: " + e);
                                } finally {
                                    // fall back to a random launch id if no advertising id could be stored
                                    if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String randomId = new StringBuilder(String.valueOf(Params.CONSTVALUE[34])).append(UUID.randomUUID().toString()).toString();
                                        GameUtils.setValueforSP(GameApplication.this, new StringBuilder(String.valueOf(launchIdKey)).append(Params.CONSTVALUE[4]).append(randomId).toString());
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(randomId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    }
                }
                // Called right after the thread starts, not after it finishes, so the launch id
                // may still be unset at this point.
                GameHelp.initUltraGameSDK(base);
            } catch (Exception e) {
                // An exception from any earlier step skips the remaining steps, including
                // initUltraGameSDK, but does not stop the application from starting.
                logger.error("occur exception: " + e);
            }
        }
    }

    @Override
    public void onCreate() {
        logger.debug("on create");
        processName = getProcessName();
        // Facebook and KarmaSDK setup run only in the main process, matching the check in
        // attachBaseContext; the process name is read again rather than reused.
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            super.onCreate();
            FacebookSdk.sdkInitialize(this);
            KarmaSDK.getInstance().initApplication(getApplicationContext(), this);
        }
    }

    /**
     * Performs the same startup as attachBaseContext and onCreate for an Application passed in. It
     * applies the same process check, setup and launch-id resolution, then initUltraGameSDK and
     * KarmaSDK.initApplication, with no MultiDex install or Facebook init. The advertising id is
     * stored exactly as returned by Play services.
     */
    public static void initGameApplication(Application application) {
        String packageName = application.getPackageName();
        String processName = getProcessName();
        if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
            logger.debug("initGameApplication：" + Thread.currentThread());
            try {
                //小语种工具初始化
                KarmaSDK.getInstance().initSmallLanguageNumber();
                JniInterface.getInstance().hisoka(application);
                Params.init();

                if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                    String launchIdKey = Params.CONSTVALUE[33];
                    String launchId = GameUtils.getValuefromSP(application, launchIdKey);
                    if (!TextUtils.isEmpty(launchId)) {
                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(launchId);
                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
                                    if (info.isLimitAdTrackingEnabled()) {
                                        String randomId = new StringBuilder(String.valueOf(Params.CONSTVALUE[34])).append(UUID.randomUUID().toString()).toString();
                                        GameUtils.setValueforSP(application, new StringBuilder(String.valueOf(launchIdKey)).append(Params.CONSTVALUE[4]).append(randomId).toString());
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(randomId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    } else {
                                        GameUtils.setValueforSP(application, new StringBuilder(String.valueOf(launchIdKey)).append(Params.CONSTVALUE[4]).append(info.getId()).toString());
                                        GameHelp.setGpsAdId(info.getId());
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(info.getId());
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    logger.error("occur exception: " + e);
                                } finally {
                                    // fall back to a random launch id if no advertising id could be stored
                                    if (!KarmaSDK.getInstance().getLaunchBean().getIsLaunchFinish()) {
                                        String randomId = new StringBuilder(String.valueOf(Params.CONSTVALUE[34])).append(UUID.randomUUID().toString()).toString();
                                        GameUtils.setValueforSP(application, new StringBuilder(String.valueOf(launchIdKey)).append(Params.CONSTVALUE[4]).append(randomId).toString());
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchId(randomId);
                                        KarmaSDK.getInstance().getLaunchBean().setLaunchFinish(true);
                                    }
                                }
                            }
                        }.start();
                    }

                }
                GameHelp.initUltraGameSDK(application);
                // Shares the try with the steps above, so an exception in any of them skips
                // KarmaSDK.initApplication.
                KarmaSDK.getInstance().initApplication(application.getApplicationContext(), application);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline, which holds the process name; trim strips the
     * trailing NUL bytes because String.trim removes every char at or below U+0020. An unreadable
     * file, or an empty one where readLine returns null, lands in the catch, and the method
     * returns an empty string.
     */
    public static String getProcessName() {
        String name = "";
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            name = mBufferedReader.readLine().trim();
            mBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("occur exception: " + e);
        }
        return name;
    }
}
