/*
 * Each level method writes the message to logcat and records the same priority, tag and text in
 * LogDatabase. router writes to logcat only.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

import com.lanrato.riversdk.core.log.db.LogDatabase;

/**
 * The River SDK's logging, written to the Android log and, once LogDatabase is open, kept there
 * for the log upload.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        // String.valueOf lets a null message be written as the text "null".
        Log.d(tag, String.valueOf(msg));
        LogDatabase.record(Log.DEBUG, tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        LogDatabase.record(Log.INFO, tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        LogDatabase.record(Log.WARN, tag, String.valueOf(msg));
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
        // The stored record keeps only the throwable's toString; the stack trace goes to logcat
        // alone.
        LogDatabase.record(Log.WARN, tag, String.valueOf(tr));
    }

    public static void exception(String tag, Throwable tr) {
        Log.e(tag, String.valueOf(tr), tr);
        LogDatabase.record(Log.ERROR, tag, String.valueOf(tr));
    }

    /**
     * Router messages, written at the given priority.
     */
    public static void router(int priority, String tag, String msg) {
        // There is no LogDatabase.record here, so router lines never reach the stored log.
        Log.println(priority, tag, String.valueOf(msg));
    }
}
