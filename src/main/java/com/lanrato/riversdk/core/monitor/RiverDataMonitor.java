/*
 * Each public track method turns its arguments into a key/value map through fields and hands it to
 * track. track adds the event name and the current time in seconds, serialises the map with
 * org.json and logs it at info level. The record is written on the caller's thread, and nothing is
 * kept between calls. Login events carry the value CallLoginType.get gives for their UserType.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Dialog;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the SDK's tracked events: each event is one JSON line ({"event": name, "time": seconds,
 * and its fields}) in the SDK's log under the tag RiverDataMonitor.
 */
public class RiverDataMonitor {

    private static final String TAG = "RiverDataMonitor";

    private static final RiverDataMonitor INSTANCE = new RiverDataMonitor();

    public static RiverDataMonitor getInstance() {
        return INSTANCE;
    }

    private void track(String event, Map<String, ?> fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("event", event);
        // The division truncates to whole seconds; for example, 12345 ms gives 12.
        record.put("time", System.currentTimeMillis() / 1000);
        // With null fields the record holds only event and time.
        if (fields != null) {
            // This is applied after event and time, so a field named "event" or "time" replaces
            // them.
            record.putAll(fields);
        }
        LogHelper.i(TAG, new JSONObject(record).toString());
    }

    private static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments are read as key, value pairs; an odd trailing key has no value and is dropped,
        // so ("a", 1, "b") gives {a: 1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A null value is written as "" so its key still appears; a null key becomes the text
            // "null".
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return map;
    }

    public void trackRegisterFailed(int code, String msg) {
        track("register_failed", fields("code", code, "msg", msg));
    }

    public void trackLoginFailed(UserType userType, int code, String msg) {
        track("login_failed", fields("loginType", CallLoginType.get(userType), "code", code, "msg", msg));
    }

    public void trackLoginFailed(UserType userType, String stage, int code, String msg) {
        track("login_failed", fields("loginType", CallLoginType.get(userType), "stage", stage, "code", code, "msg", msg));
    }

    public void trackLoginSuccess(UserType userType, boolean fromCache) {
        // fromCache is reported as the string "1" or "0" under offlineLogin.
        track("login_success", fields("loginType", CallLoginType.get(userType), "offlineLogin", fromCache ? "1" : "0"));
    }

    public void trackAuth(UserType userType) {
        track("auth", fields("loginType", CallLoginType.get(userType)));
    }

    public void trackRequestLogin(UserType userType) {
        track("request_login", fields("loginType", CallLoginType.get(userType)));
    }

    public void trackUseLoginCache(String event, Map<String, Object> params) {
        // The caller's map is passed as is, without fields, so null values are not replaced by ""
        // and any "event" or "time" keys in it override the ones track sets.
        track(event, params);
    }

    public void trackGameEvent(String eventName, String eventType, String eventValue) {
        track("game_event", fields("name", eventName, "type", eventType, "value", eventValue));
    }

    /**
     * The clicked view is named by its resource entry name when it has one.
     */
    public void trackViewClick(Dialog dialog, View view) {
        // The numeric id is the fallback; a view with no id gives "-1".
        String viewName = String.valueOf(view.getId());
        try {
            // getResourceEntryName throws for an id with no resource entry, and the catch keeps
            // the number.
            viewName = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // no entry name: the number is kept
        }
        track("view_click", fields("page", dialog.getClass().getSimpleName(), "view", viewName));
    }
}
