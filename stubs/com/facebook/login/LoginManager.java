// Stand-in for com.facebook.login.LoginManager (Facebook SDK). There is no Facebook login service:
// logInWithReadPermissions starts an intent for result (nothing answers it on a device; a test
// delivers the result), and that result, whatever its code, signs in the local account (LocalAccount)
// with a new random token valid for 60 days and every permission asked for, or reports a cancel when
// no account is set.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalAccount;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB00;
    static final String LOGIN_ACTION = "com.facebook.login.STUB_LOGIN";
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager instance = new LoginManager();

    /** The login started last: its context and the permissions it asked for. */
    private Context pendingContext;
    private Set<String> pendingPermissions;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // The result code and data are ignored, so even a canceled activity signs in,
                // where the SDK reports onCancel for a canceled result.
                finishLogIn(callback);
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        synchronized (this) {
            pendingContext = activity.getApplicationContext();
            pendingPermissions = new HashSet<String>(permissions);
        }
        activity.startActivityForResult(new Intent(LOGIN_ACTION), REQUEST_CODE);
    }

    private void finishLogIn(FacebookCallback<LoginResult> callback) {
        String[] account;
        Set<String> permissions;
        synchronized (this) {
            account = LocalAccount.read(pendingContext);
            permissions = pendingPermissions;
            pendingContext = null;
            pendingPermissions = null;
        }
        if (account == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), account[0],
                System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(account[0], account[1]));
        // Every requested permission counts as granted and none as denied, where the SDK reports
        // what the user actually allowed.
        callback.onSuccess(new LoginResult(token, permissions, new HashSet<String>()));
    }
}
