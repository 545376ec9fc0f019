package com.lanrato.riversdk.core.log.beans;

/**
 * The upload settings the server sends with a log upload (its "config" JSON, read with Gson).
 * wifiOnly 1: the upload waits for Wi-Fi.
 */
public class UploadConfig {
    private int wifiOnly;

    public int getWifiOnly() {
        return wifiOnly;
    }

    @Override
    public String toString() {
        return "UploadConfig{wifiOnly=" + wifiOnly + "}";
    }
}
