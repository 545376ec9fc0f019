package com.lanrato.riversdk.core.login.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Keeps one LoginCache per login type in SharedPreferences. The reads are plain disk reads; the
 * strategies call getLoginCacheSync off the caller's thread.
 */
public class LoginCacheStorage {

    private static final String PREFS_NAME = "river_login_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LoginCache getLoginCacheSync(Context context, UserType loginType) {
        String text = prefs(context).getString(loginType.name(), null);
        return text == null ? null : LoginCache.fromJson(text);
    }

    public static void saveLoginCache(Context context, LoginCache cache) {
        prefs(context).edit().putString(cache.getUserType().name(), cache.toJson()).apply();
    }

    public static void deleteLoginCache(Context context, UserType loginType) {
        prefs(context).edit().remove(loginType.name()).apply();
    }

    /**
     * Drops an expired cache.
     */
    public static void clearLoginCache(Context context, UserType loginType) {
        deleteLoginCache(context, loginType);
    }
}
