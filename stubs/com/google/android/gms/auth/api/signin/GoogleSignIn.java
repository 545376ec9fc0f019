// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Google sign-in). There is no
// sign-in service: the sign-in intent's result signs in the one local account whose id and name are
// the keys google.id and google.name, read from the SharedPreferences file "stub_accounts" when it
// holds them, else from stubs/stub_accounts.properties. With either left empty, the result is
// SIGN_IN_CANCELLED. The signed-in account is kept in the SharedPreferences file
// "stub_google_signin" until sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public final class GoogleSignIn {
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.api.signin.STUB_SIGN_IN";
    private static final String ACCOUNTS_PREFS = "stub_accounts";
    private static final String ACCOUNTS_ASSET = "stub_accounts.properties";
    private static final String SIGNED_IN_PREFS = "stub_google_signin";

    /** The client whose sign-in intent was started last; its result signs in with its scopes. */
    private static Context pendingContext;
    private static GoogleSignInOptions pendingOptions;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SIGNED_IN_PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", "");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return new GoogleSignInAccount(id, prefs.getString("name", ""),
                new HashSet<String>(prefs.getStringSet("scopes", new HashSet<String>())));
    }

    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        // Scopes are plain strings here, where the library's hasPermissions takes Scope objects.
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent and result code are ignored: the account comes from the sign-in started last,
        // where the library reads it from the intent's extras.
        GoogleSignInAccount account = finishSignIn();
        if (account == null) {
            return Task.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Task.forResult(account);
    }

    static synchronized void startSignIn(Context context, GoogleSignInOptions options) {
        pendingContext = context;
        pendingOptions = options;
    }

    /**
     * Signs in the local account for the sign-in intent started last, or answers null (cancelled)
     * when no intent was started or no account is set.
     */
    static synchronized GoogleSignInAccount finishSignIn() {
        if (pendingContext == null) {
            return null;
        }
        Context context = pendingContext;
        Set<String> scopes = new HashSet<String>(Arrays.asList(pendingOptions.getScopeArray()));
        pendingContext = null;
        pendingOptions = null;
        String id = readAccountSetting(context, "google.id");
        String name = readAccountSetting(context, "google.name");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            return null;
        }
        context.getSharedPreferences(SIGNED_IN_PREFS, Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("name", name).putStringSet("scopes", scopes).commit();
        return new GoogleSignInAccount(id, name, scopes);
    }

    static void signOut(Context context) {
        context.getSharedPreferences(SIGNED_IN_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static String readAccountSetting(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(ACCOUNTS_PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, "").trim();
        }
        Properties props = new Properties();
        try (InputStream in = GoogleSignIn.class.getClassLoader().getResourceAsStream(ACCOUNTS_ASSET)) {
            props.load(in);
        } catch (IOException e) {
            return "";
        }
        return props.getProperty(key, "").trim();
    }
}
