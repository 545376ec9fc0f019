/*
 * Forwards router log messages to LogHelper.router, each method fixing one android.util.Log
 * priority so callers pass only a tag and a message.
 */
package com.lanrato.riversdk.router;

import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

public class RouterLog {
    public static void logVerbose(String tag, String msg) {
        LogHelper.router(Log.VERBOSE, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        LogHelper.router(Log.WARN, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        LogHelper.router(Log.DEBUG, tag, msg);
    }

    public static void logError(String tag, String msg) {
        LogHelper.router(Log.ERROR, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        LogHelper.router(Log.INFO, tag, msg);
    }
}
