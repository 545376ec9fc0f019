/*
 * A single Gson is built at class load and shared by every caller.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * Holds the SDK's one Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
