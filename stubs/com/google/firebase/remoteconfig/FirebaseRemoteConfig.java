// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config). There
// is no config service: a key's value comes from the application's SharedPreferences file
// "stub_remote_config" when it holds the key, else from stubs/stub_remote_config.properties,
// else from the defaults set by setDefaultsAsync, else it is "" (0, 0.0, false). Those values are
// always active: fetch succeeds when an application is running, and activate answers true.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String PREFS = "stub_remote_config";
    private static final String ASSET = "stub_remote_config.properties";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> defaults = new HashMap<String, Object>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        // The interval is ignored, as nothing is fetched; Firebase uses it to decide when to serve
        // cached values instead.
        if (ActivityThread.currentApplication() == null) {
            return Task.forException(new IOException("no application to read the config from"));
        }
        return Task.forResult(null);
    }

    public Task<Boolean> activate() {
        return Task.forResult(true);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultValues) {
        defaults.clear();
        defaults.putAll(defaultValues);
        return Task.forResult(null);
    }

    public String getString(String key) {
        String value = readSetting(key);
        if (value != null) {
            return value;
        }
        synchronized (this) {
            Object defaultValue = defaults.get(key);
            return defaultValue == null ? "" : String.valueOf(defaultValue);
        }
    }

    /** 0 when the value is empty or not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** 0.0 when the value is empty or not a number. */
    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true; Firebase also reads 1, t, yes, y and on as true.
        return Boolean.parseBoolean(getString(key).trim());
    }

    /** The key's value in the settings, or null when they don't hold it. */
    private static String readSetting(String key) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, "");
        }
        Properties props = new Properties();
        try (InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream(ASSET)) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        return props.getProperty(key);
    }
}
