/*
 * Delegates to JsonUtils, so both hand out the same Gson instance.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The same Gson as JsonUtils, under the name the router uses.
 */
public class GsonUtil {

    public static Gson getGson() {
        return JsonUtils.getGson();
    }
}
