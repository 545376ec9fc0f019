package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * A Bundle of named values. Values read as text ("true", "1") also answer getBoolData, so the
 * configuration file's text values and values put in code read the same way.
 */
public class DataBundle {
    private final Bundle data;

    public DataBundle() {
        this(new Bundle());
    }

    public DataBundle(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }

    public void putBoolData(String key, boolean value) {
        data.putBoolean(key, value);
    }

    public boolean getBoolData(String key, boolean defaultValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        }
        return defaultValue;
    }

    /**
     * A missing key gives "".
     */
    public String getStringData(String key) {
        Object value = data.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    @Override
    public String toString() {
        return "DataBundle" + data;
    }
}
