// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google sign-in), reached
// through Auth.GoogleSignInApi: reads the sign-in intent's result as GoogleSignIn does.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        // The intent is ignored here, where the library reads the result from its extras.
        GoogleSignInAccount account = GoogleSignIn.finishSignIn();
        if (account == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }
}
