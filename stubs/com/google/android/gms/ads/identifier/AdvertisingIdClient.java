// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services
// advertising id): a random UUID made once per install and kept in the SharedPreferences file
// "stub_advertising_id"; ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String PREFS = "stub_advertising_id";

    /**
     * Declares no checked exceptions and may run on the main thread, where the Play services call
     * throws IllegalStateException on the main thread and can fail with IOException.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
