/*
 * Single-method callback that delivers a result code plus string fields for a public SDK call.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Result of a public SDK call: a result code (1 is success) and the result fields.
 */
public interface SDKCallback {
    void onResult(int resultCode, Map<String, String> params);
}
