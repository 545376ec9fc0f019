/*
 * sort removes each key of an object and adds it back in name order. This relies on Gson's
 * JsonObject keeping insertion order, and it descends into object values and array items.
 */
package com.jaltevia.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * JSON helpers: strip the characters that would break a message placed inside JSON text, and sort
 * object keys in place (the pay signature is built in that order).
 */
public class JsonUtil {

    /**
     * Removes quotes, braces, brackets and backslashes. A null message gives "".
     */
    public static String deleteJsonFuhao(String s) {
        if (s == null) {
            return "";
        }
        // For example, say "hi" {x} becomes say hi x; the class holds a double quote, a single
        // quote, braces, brackets and a backslash.
        return s.replaceAll("[\"'{}\\[\\]\\\\]", "");
    }

    /**
     * Sorts the keys of every object in the tree by name, in place.
     */
    public static void sort(JsonElement element) {
        if (element == null) {
            return;
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            // Keys are copied first because removing entries while iterating keySet would throw
            // ConcurrentModificationException.
            List<String> keys = new ArrayList<String>(object.keySet());
            // Natural String order compares UTF-16 chars, so "B" sorts before "a".
            Collections.sort(keys);
            List<JsonElement> values = new ArrayList<JsonElement>();
            for (String key : keys) {
                values.add(object.remove(key));
            }
            for (int i = 0; i < keys.size(); i++) {
                JsonElement value = values.get(i);
                sort(value);
                object.add(keys.get(i), value);
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                sort(item);
            }
        }
    }
}
