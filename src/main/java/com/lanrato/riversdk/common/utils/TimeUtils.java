/*
 * Integer division drops the milliseconds, e.g. 12999 ms gives "12"; getTimeStamp is the same call
 * under another name.
 */
package com.lanrato.riversdk.common.utils;

/**
 * Request time stamps: the current time in seconds, as text.
 */
public class TimeUtils {

    public static String timeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getTimeStamp() {
        return timeStamp();
    }
}
