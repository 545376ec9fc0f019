// Stand-in for com.facebook.appevents.AppEventsLogger (Facebook app events). There is no events
// service: events and activations are written to the Android log under the tag "AppEventsLogger",
// at INFO when FacebookSdk has debugging on with LoggingBehavior.APP_EVENTS, else at DEBUG.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        // The context is ignored in this stub.
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        log("activate app " + application.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        log("event " + eventName + (parameters == null ? "" : " " + parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log("event " + eventName + " valueToSum " + valueToSum + (parameters == null ? "" : " " + parameters));
    }

    private static void log(String message) {
        Log.println(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS) ? Log.INFO : Log.DEBUG,
                TAG, message);
    }
}
