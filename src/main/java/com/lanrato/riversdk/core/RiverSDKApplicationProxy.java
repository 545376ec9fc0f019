/*
 * Static holder for the one running Application; RiverSDKApplication writes it from this package
 * and any SDK code can read it.
 */
package com.lanrato.riversdk.core;

import android.app.Application;

/**
 * Hands out the running Application to SDK code that has no Context of its own.
 */
public class RiverSDKApplicationProxy {
    /**
     * Null until attachBaseContext runs; volatile so other threads see the write.
     */
    private static volatile Application application;

    public static Application getApplication() {
        return application;
    }

    static void setApplication(Application app) {
        application = app;
    }
}
