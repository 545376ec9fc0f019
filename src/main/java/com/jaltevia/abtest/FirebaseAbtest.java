/*
 * Wraps the default Firebase Remote Config instance in static calls. setRemoteConfig registers
 * local defaults, fetchAndActivate pulls and applies server values, and the typed getters read the
 * active value for a key. Every method calls FirebaseRemoteConfig.getInstance() afresh, so they
 * all share that one instance and no state is kept here. Until a fetch is activated, the getters
 * return the local defaults, or else the library's own (empty string, 0, false).
 */
package com.jaltevia.abtest;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jaltevia.callback.InitCB;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.HashMap;

/**
 * ABTest's plugin over Firebase Remote Config. ABTest finds these static methods by reflection,
 * so their names and parameter types must stay as they are.
 */
public class FirebaseAbtest {
    private static final ILogger logger = LogFactory.getLogger();

    public static void initABTest(Activity activity) {
        logger.debug("init remote config");
        // getInstance needs the default FirebaseApp to exist already, and throws
        // IllegalStateException otherwise.
        FirebaseRemoteConfig.getInstance();
    }

    /**
     * Fetches the remote values (time is the shortest fetch interval in seconds) and activates
     * them. The callback hears success once the values are active, failure when either step fails.
     */
    public static void fetchAndActivate(final Activity activity, Long time, final InitCB callback) {
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // time is unboxed for fetch, so it must not be null. Both listeners are scoped to the
        // activity, so if it stops before a step completes the callback is never called.
        config.fetch(time).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed fetch ends here, so activate never runs and the values already active
                // stay in force.
                if (!task.isSuccessful()) {
                    logger.warn("remote config fetch failed");
                    callback.onInitFailed();
                    return;
                }
                config.activate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> activateTask) {
                        // The task's Boolean is ignored: when the fetched values were already
                        // active it is false, yet the callback still hears success.
                        if (activateTask.isSuccessful()) {
                            callback.onInitSuccess();
                        } else {
                            callback.onInitFailed();
                        }
                    }
                });
            }
        });
    }

    // 设置本地默认值
    public static void setRemoteConfig(HashMap<String, Object> defaultValues) {
        // setDefaultsAsync returns at once; the defaults take effect when its task completes.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaultValues);
    }

    public static String getRemoteConfigString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static long getRemoteConfigLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static double getRemoteConfigDouble(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    public static boolean getRemoteConfigBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }
}
