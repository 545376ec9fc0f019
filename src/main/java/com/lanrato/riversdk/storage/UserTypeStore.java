/*
 * Keeps two values in one private SharedPreferences file, reached through the application context
 * so that any Context opens the same file. The type is stored by enum name and handed back as that
 * text. A null context makes every method do nothing or return null or false.
 */
package com.lanrato.riversdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Remembers the login type of the last account and whether a third-party login request is on its
 * way to the server.
 */
public class UserTypeStore {

    private static final String PREFS_NAME = "river_user_type";
    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_THIRD_LOGIN_PENDING = "thirdLoginPending";

    private static final UserTypeStore INSTANCE = new UserTypeStore();

    public static UserTypeStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved type's name, or null when none is saved (or context is null).
     */
    public String getSavedUserType(Context context) {
        if (context == null) {
            return null;
        }
        return prefs(context).getString(KEY_USER_TYPE, null);
    }

    public void saveUserType(Context context, UserType userType) {
        // A null type is ignored, so the previously saved type stays.
        if (context == null || userType == null) {
            return;
        }
        // apply() writes to disk in the background, but later reads see the new value at once.
        prefs(context).edit().putString(KEY_USER_TYPE, userType.name()).apply();
    }

    public boolean isThirdLoginPending(Context context) {
        return context != null && prefs(context).getBoolean(KEY_THIRD_LOGIN_PENDING, false);
    }

    public void setThirdLoginPending(Context context, boolean pending) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putBoolean(KEY_THIRD_LOGIN_PENDING, pending).apply();
    }
}
