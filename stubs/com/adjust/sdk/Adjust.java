// Stand-in for com.adjust.sdk.Adjust (Adjust attribution SDK). There is no attribution service:
// onCreate makes the install's adid once (32 hex digits, kept in the SharedPreferences file
// "stub_adjust") and attributes the install as organic (no click, so no click label), telling the
// attribution listener on the install's first start only. Events are answered at once: success for
// an event with a token, failure without; nothing is tracked before onCreate.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static final String PREFS = "stub_adjust";

    private static AdjustConfig config;
    private static AdjustAttribution attribution;
    private static String adid;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        boolean newlyAttributed;
        synchronized (Adjust.class) {
            config = adjustConfig;
            SharedPreferences prefs = adjustConfig.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            adid = prefs.getString("adid", null);
            if (adid == null) {
                adid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("adid", adid).commit();
            }
            attribution = new AdjustAttribution();
            newlyAttributed = !prefs.getBoolean("attributed", false);
            if (newlyAttributed) {
                prefs.edit().putBoolean("attributed", true).commit();
            }
        }
        if (newlyAttributed && adjustConfig.onAttributionChangedListener != null) {
            adjustConfig.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    public static synchronized String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        AdjustConfig current;
        String currentAdid;
        synchronized (Adjust.class) {
            current = config;
            currentAdid = adid;
        }
        if (current == null) {
            Log.w(TAG, "event " + event.eventToken + " dropped: Adjust was not started");
            return;
        }
        if (TextUtils.isEmpty(event.eventToken)) {
            AdjustEventFailure failure = new AdjustEventFailure();
            failure.eventToken = event.eventToken;
            failure.adid = currentAdid;
            failure.message = "Missing event token";
            failure.timestamp = String.valueOf(System.currentTimeMillis());
            if (current.onEventTrackingFailedListener != null) {
                current.onEventTrackingFailedListener.onFinishedEventTrackingFailed(failure);
            }
            return;
        }
        Log.d(TAG, "event " + event.eventToken);
        AdjustEventSuccess success = new AdjustEventSuccess();
        success.eventToken = event.eventToken;
        success.adid = currentAdid;
        success.message = "Event tracked";
        success.timestamp = String.valueOf(System.currentTimeMillis());
        if (current.onEventTrackingSucceededListener != null) {
            current.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
        }
    }

    /**
     * Only logs here; the Adjust SDK sends the ad revenue to its servers.
     */
    public static void trackAdRevenue(String source, JSONObject payload) {
        Log.d(TAG, "ad revenue " + source + " " + payload);
    }

    /** Sessions are not counted by the stand-in. */
    public static void onResume() {
    }

    public static void onPause() {
    }
}
