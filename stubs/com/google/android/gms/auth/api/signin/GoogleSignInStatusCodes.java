// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes (Google sign-in).
// GoogleGameServiceActivity compares the cancel code with 12501 itself.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    /** No signed-in account: the caller has to run the sign-in intent. */
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
