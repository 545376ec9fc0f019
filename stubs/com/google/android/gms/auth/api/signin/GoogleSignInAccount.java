// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google sign-in): the
// local account the sign-in stand-in signed in, with the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Set<String> grantedScopes;

    GoogleSignInAccount(String id, String displayName, Set<String> grantedScopes) {
        this.id = id;
        this.displayName = displayName;
        this.grantedScopes = grantedScopes;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The first word of the display name. */
    public String getGivenName() {
        // Split from the display name here, where the library gets the given and family names from
        // the account itself.
        int space = displayName.indexOf(' ');
        return space < 0 ? displayName : displayName.substring(0, space);
    }

    /** The display name after its first word, or null for a one-word name. */
    public String getFamilyName() {
        int space = displayName.indexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1).trim();
    }

    Set<String> getGrantedScopes() {
        return grantedScopes;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", displayName=" + displayName + "}";
    }
}
