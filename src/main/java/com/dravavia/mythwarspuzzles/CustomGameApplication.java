/*
 * Application subclass that installs MultiDex in attachBaseContext before the parent attaches the
 * context, then, after the parent's onCreate, hands this application to KarmaSDK.
 */
package com.dravavia.mythwarspuzzles;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;
import com.jaltevia.core.KarmaSDK;

public class CustomGameApplication extends RiverSDKApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        KarmaSDK.getInstance().applicationOnCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
