// Stand-in for com.facebook.FacebookSdk (Facebook SDK): keeps the application context and the debug
// logging switches.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class FacebookSdk {
    private static Context applicationContext;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<LoggingBehavior>();

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to sdkInitialize, else the running application's, else null. */
    public static synchronized Context getApplicationContext() {
        // The SDK throws when it has not been initialized; this stub falls back instead.
        return applicationContext != null ? applicationContext : ActivityThread.currentApplication();
    }

    public static String getSdkVersion() {
        // A fixed string in this stub, where the SDK returns its own version.
        return "stand-in";
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    /** True when debugging is on and the behaviour was added. */
    public static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
        return debugEnabled && loggingBehaviors.contains(behavior);
    }
}
