package com.lanrato.riversdk.core.model;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

/**
 * The SDK's start-up state: the game's configuration, read once from the assets file
 * river_config.properties (game info such as GAMECODE, PRODUCTID, SECRETKEY, PTCODE,
 * FACEBOOK_APP_ID, CLIENT_KEY, CLIENT_SECRET, and the RiverSDK.* options, among them
 * RiverSDK.ServerUrl), and this device's id. gameInfo(), options(), preferences and the config
 * data are all that one file.
 */
public class CoreSdk {
    private static final String TAG = "CoreSdk";
    public static final String CONFIG_FILE = "river_config.properties";
    private static final String PREFS_NAME = "river_sdk";
    private static final String DEVICE_ID_KEY = "deviceId";

    private static final CoreSdk INSTANCE = new CoreSdk();

    private volatile DataBundle config = new DataBundle();
    private volatile String deviceId;
    private volatile String versionName = "";

    public static CoreSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the configuration file and loads the device id; called once as the application starts.
     */
    public synchronized void init(Application application) {
        config = readConfig(application);
        deviceId = null;
        try {
            versionName = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.exception(TAG, e);
        }
        loadDeviceId(application);
    }

    private static DataBundle readConfig(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.exception(TAG, e);
        }
        Bundle bundle = new Bundle();
        for (String key : properties.stringPropertyNames()) {
            bundle.putString(key, properties.getProperty(key).trim());
        }
        return new DataBundle(bundle);
    }

    public DataBundle getPreferences() {
        return config;
    }

    public DataBundle options() {
        return config;
    }

    public DataBundle gameInfo() {
        return config;
    }

    public DataBundle getConfigData() {
        return config;
    }

    public String clientKey() {
        return config.getStringData("CLIENT_KEY");
    }

    public String clientSecret() {
        return config.getStringData("CLIENT_SECRET");
    }

    /**
     * The app's version name.
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * The device id loaded so far, or null before it is loaded.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The device id, made once per install and kept in the app's preferences.
     */
    public synchronized String loadDeviceId(Application application) {
        if (StringUtils.isEmpty(deviceId)) {
            SharedPreferences prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String saved = prefs.getString(DEVICE_ID_KEY, null);
            if (StringUtils.isEmpty(saved)) {
                saved = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(DEVICE_ID_KEY, saved).apply();
            }
            deviceId = saved;
        }
        return deviceId;
    }

    /**
     * The id anonymous logins are made and cached under: this device's id.
     */
    public String uniqueId() {
        if (StringUtils.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            return loadDeviceId(RiverSDKApplicationProxy.getApplication());
        }
        return deviceId;
    }
}
