/*
 * Makes the Application reachable through RiverSDKApplicationProxy, then initializes CoreSdk with
 * it in onCreate, after the proxy has been set.
 */
package com.lanrato.riversdk.core;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.model.CoreSdk;

/**
 * The River SDK's Application: it makes itself available through RiverSDKApplicationProxy and
 * gets CoreSdk ready (configuration and device id).
 */
public class RiverSDKApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set this early so code that runs before onCreate, such as content providers, can already
        // get the Application.
        RiverSDKApplicationProxy.setApplication(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RiverSDKApplicationProxy.setApplication(this);
        CoreSdk.getInstance().init(this);
    }
}
