/*
 * Null-safe string helpers: an emptiness check that treats null as empty, and two ways to render
 * any object as text.
 */
package com.lanrato.riversdk.common.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        // Whitespace counts as content, e.g. " " has length 1 and is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The object's text for a log line; "null" for null.
     */
    public static String stringify(Object o) {
        return String.valueOf(o);
    }

    /**
     * Like stringify, but a toString that throws gives the exception's text instead.
     */
    public static String safeToString(Object o) {
        try {
            return String.valueOf(o);
        } catch (Exception e) {
            return String.valueOf(e);
        }
    }
}
