package com.lanrato.riversdk.core.datastore;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the running SDK under a name; a put replaces the previous value, null included.
 */
public class DataStore {
    private static final DataStore INSTANCE = new DataStore();

    private final Map<String, Object> values = new HashMap<>();

    public static DataStore getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }
}
