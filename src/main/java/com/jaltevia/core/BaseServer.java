/*
 * Decodes standard Base64 text; Android's decoder throws IllegalArgumentException on malformed
 * input rather than returning null.
 */
package com.jaltevia.core;

import android.util.Base64;

/**
 * Base64 decoding of the keys and payloads RSAUtils and ConnectionNet receive as text.
 */
public class BaseServer {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
