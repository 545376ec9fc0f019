/*
 * Prints logs to standard output with a fixed tag. The static log level decides whether out and
 * exception print; debug and exceptionOut always print. Messages longer than 4000 characters are
 * split by show into numbered chunks.
 */
package com.jaltevia.core;

/**
 * 日志输出帮助类
 */
public class LogHelper {

    /**
     * 不输出log，默认
     */
    public static final int SuppressLog = -1;
    /**
     * 输出所有log
     */
    public static final int OpenLog = 0;
    /**
     * 输出异常信息
     */
    public static final int ShowException = 1;

    /**
     * 日志级别
     *
     * @param level
     */
    public static void setLogLevel(int level) {
        // Until this is called, the level stays SuppressLog and out and exception print nothing.
        logLevel = level;
    }

    private static final String TAG = "KarmaSDK: ";
    private static int logLevel = SuppressLog;

    /**
     * 打印debug
     *
     * @param msg
     */
    public static void debug(String msg) {

        // Frame 3 is read as the caller's file, method and line. With fewer than four frames,
        // those fields stay empty.
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();

        String className = "";
        String method = "";
        String lineNumber = "";

        if (stackTraceElement.length >= 4) {
            className = stackTraceElement[3].getFileName();
            method = stackTraceElement[3].getMethodName();
            lineNumber = "" + stackTraceElement[3].getLineNumber();
        }

        String log = String.format("(%s:%s) %s() %s", className, lineNumber, method, msg);

        System.out.println(TAG + log);
    }

    /**
     * 输出内容
     *
     * @param tag TAG
     * @param msg 内容
     */
    public static void out(Object tag, Object msg) {
        // Prints at both OpenLog and ShowException, but not at SuppressLog.
        if (logLevel == OpenLog || logLevel == ShowException) {
            if (String.valueOf(msg).length() > 4000) {
                show(TAG + tag + "续", String.valueOf(msg));
            } else {
                System.out.println(TAG + tag + " - " + msg);
            }
        }
    }

    /**
     * 打印异常
     *
     * @param obj
     */
    public static void exceptionOut(Object obj) {
        String log = String.valueOf(obj);
        // Prints whatever the log level is.
        if (String.valueOf(log).length() > 4000) {
            show(TAG + "异常续", log);
        } else {
            System.out.println(TAG + "<Exception> - " + obj);
        }
    }

    /**
     * 打印异常
     *
     * @param e
     */
    public static void exception(Exception e) {
        // Prints the stack trace and message only at ShowException.
        if (logLevel == ShowException) {
            e.printStackTrace();
            System.out.println(TAG + "<Exception> - " + e);
        }
    }

    /**
     * 显示
     *
     * @param flag
     * @param msg
     */
    public static void show(String flag, String msg) {
        int max = 4000;
        // Trims the message first, so a blank message prints nothing. Each chunk is numbered from
        // 1. For example, 9000 characters print as chunks 1, 2 and 3 of 4000, 4000 and 1000
        // characters.
        msg = msg.trim();
        for (int i = 0; i < msg.length(); i += max) {
            int length = msg.length();
            String txt = length >= i + max ? msg.substring(i, i + max) : msg.substring(i);
            System.out.println(flag + (i / max + 1) + "-" + txt);
        }
    }

}
