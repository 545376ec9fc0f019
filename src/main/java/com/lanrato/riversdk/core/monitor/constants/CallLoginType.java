/*
 * Maps a login's UserType to the fixed name that tracked events carry for it. A null or unmatched
 * type yields "unknown", so callers always get a non-null name.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The login type names used in tracked events.
 */
public class CallLoginType {
    public static final String GUEST = "guest";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String NORMAL = "normal";
    public static final String MIGRATE_CODE = "migrate_code";
    public static final String UNKNOWN = "unknown";

    /**
     * Null is caught before the switch because switching on a null enum throws
     * NullPointerException. Any constant not listed falls to UNKNOWN.
     */
    public static String get(UserType userType) {
        if (userType == null) {
            return UNKNOWN;
        }
        switch (userType) {
            case ANYNOMOUS_TYPE:
                return GUEST;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case GOOGLE_TYPE:
                return GOOGLE;
            case NORMAL_TYPE:
                return NORMAL;
            case MIGRATE_CODE:
                return MIGRATE_CODE;
            default:
                return UNKNOWN;
        }
    }
}
