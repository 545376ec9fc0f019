/*
 * Serializes an object to JSON with the shared Gson from GsonUtil, returning an empty string for
 * null.
 */
package com.lanrato.riversdk.router;

import com.lanrato.riversdk.common.utils.GsonUtil;

public class RouterJson {

    public static final String toJson2(Object object) {
        if (object == null) {
            return "";
        }
        return GsonUtil.getGson().toJson(object);
    }
}
