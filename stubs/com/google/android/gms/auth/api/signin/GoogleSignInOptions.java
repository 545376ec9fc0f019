// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google sign-in): the
// scopes a sign-in asks for. An account keeps the scopes it was signed in with.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new String[]{"profile"});
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(new String[]{"games"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public String[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {
        private final String[] scopes;

        public Builder(GoogleSignInOptions options) {
            this.scopes = options.getScopeArray();
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
