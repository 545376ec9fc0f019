// Stand-in for com.facebook.GraphRequest (Facebook SDK). There is no Graph server: a request is
// answered on the calling thread from the local account (LocalAccount). It needs the current,
// unexpired access token of that account. "me" answers the requested fields among id and name (there
// is no picture); "<id>/friends" of that user answers an empty friend list; any other path is an
// error.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The response is built and the callback runs before this returns, where the SDK returns at
     * once and calls back later on the main thread.
     */
    public void executeAsync() {
        GraphResponse response = execute();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || accessToken.isExpired() || current == null
                || !current.getToken().equals(accessToken.getToken())) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        String[] account = LocalAccount.read(FacebookSdk.getApplicationContext());
        if (account == null || !account[0].equals(accessToken.getUserId())) {
            return new GraphResponse(null, new FacebookRequestError(190, "The session's user is no longer set."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me")) {
                String fields = parameters.getString("fields", "id,name");
                JSONObject me = new JSONObject();
                for (String field : fields.split(",")) {
                    if (field.trim().equals("id")) {
                        me.put("id", account[0]);
                    } else if (field.trim().equals("name")) {
                        me.put("name", account[1]);
                    }
                }
                return new GraphResponse(me, null);
            }
            if (path.equals("me/friends") || path.equals(account[0] + "/friends")) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError(100, "Unknown path: " + graphPath));
    }
}
