package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * The fields of one server request, sent as a form.
 */
public class RequestEntity extends HashMap<String, String> {

    /**
     * Copies every entry of the bundle; values are taken as text and a null value stays null.
     */
    public static RequestEntity obtain(Bundle bundle) {
        RequestEntity entity = new RequestEntity();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                entity.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return entity;
    }
}
