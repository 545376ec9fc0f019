// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Google sign-in): signs out,
// hands out the sign-in intent (whose result GoogleSignIn turns into the local account) and signs in
// silently when an account with the client's scopes is still signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut(context);
        return Task.forResult(null);
    }

    public Intent getSignInIntent() {
        // Unlike the library, asking for the intent here also arms the pending sign-in and
        // replaces any earlier one.
        GoogleSignIn.startSignIn(context, options);
        return new Intent(GoogleSignIn.SIGN_IN_ACTION);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            return Task.forResult(account);
        }
        return Task.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
    }
}
