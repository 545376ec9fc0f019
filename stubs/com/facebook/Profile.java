// Stand-in for com.facebook.Profile (Facebook SDK): the current user's id and name, fetched through
// the Graph stand-in for the current access token.
package com.facebook;

import org.json.JSONObject;

public class Profile {
    private static Profile current;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    /** Clears the profile without a token; else asks Graph for "me" and keeps the answer. */
    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            setCurrentProfile(null);
            return;
        }
        // The stub request calls back before executeAsync returns, so the profile is already set
        // when this method returns; in the SDK it is set later.
        GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() == null) {
                    setCurrentProfile(new Profile(object.optString("id"), object.optString("name")));
                }
            }
        }).executeAsync();
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
