/*
 * Holds the current login's result map in one shared instance: setLoginState stores it, isLoggedIn
 * and getLoginParams read it, and clearLoginState wipes it together with UserSession's id and
 * login type and UserTypeStore's saved values. processServerParams builds the map that reports a
 * logout to the game and stores nothing.
 */
package com.lanrato.riversdk.global.login.manager;

import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.storage.UserTypeStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The login state of this run: the account logged in now (its result map, as the game gets it).
 */
public class LoginStateManager {

    public static final String KEY_IS_LOGOUT = "isLogout";

    private static final LoginStateManager INSTANCE = new LoginStateManager();

    /**
     * volatile, so a map set on one thread is seen by reads on any other; null means nobody is
     * logged in.
     */
    private volatile Map<String, String> loginParams;

    public static LoginStateManager getInstance() {
        return INSTANCE;
    }

    public void setLoginState(Map<String, String> params) {
        // Copied, so later changes to the caller's map do not alter the stored login; a null map
        // logs out.
        loginParams = params == null ? null : new HashMap<>(params);
    }

    /**
     * The current login's map, or null when nobody is logged in.
     */
    public Map<String, String> getLoginParams() {
        // Returns the stored copy itself, not a new one.
        return loginParams;
    }

    public boolean isLoggedIn() {
        return loginParams != null;
    }

    /**
     * Forgets the logged-in account: the session, the saved login type and the pending
     * third-party flag.
     */
    public void clearLoginState(Context context) {
        loginParams = null;
        UserSession.getInstance().setUserId(null);
        UserSession.getInstance().setLoginType(null);
        UserTypeStore.getInstance().saveUserType(context, UserType.NULL_TYPE);
        UserTypeStore.getInstance().setThirdLoginPending(context, false);
    }

    /**
     * The map of the login that follows a logout, marked as a logout ("isLogout" "1"), so the
     * game hears that the previous account went away.
     */
    public Map<String, String> processServerParams(Map<String, String> serverParams) {
        // A new map, so serverParams is never changed; null input gives a map holding only the
        // flag, and an "isLogout" already present is overwritten with "1".
        Map<String, String> params = new HashMap<>();
        if (serverParams != null) {
            params.putAll(serverParams);
        }
        params.put(KEY_IS_LOGOUT, "1");
        return params;
    }
}
