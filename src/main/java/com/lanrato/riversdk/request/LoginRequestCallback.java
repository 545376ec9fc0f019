/*
 * Wraps an ApiCallback for one login type. The network layer calls onResponse with the body or
 * onFailure with an error text, and each call ends in callbackSuccess or callbackError. When the
 * callback is null, only the log line remains.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the answer of a login-type request into a JSONObject for its ApiCallback; a transport
 * error or a body that is not a JSON object reaches callbackError.
 */
public class LoginRequestCallback {
    private static final String TAG = "LoginRequestCallback";

    private final UserType userType;
    private final ApiCallback<JSONObject> callback;

    public LoginRequestCallback(UserType userType, ApiCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    public void onResponse(String body) {
        JSONObject result;
        try {
            // Only a JSON object passes; a body holding an array or plain text lands in the catch.
            result = new JSONObject(body);
        } catch (JSONException e) {
            // userType only labels the log lines.
            LogHelper.w(TAG, userType + " request answered with no JSON: " + e.getMessage());
            if (callback != null) {
                // String.valueOf turns a null message into the text "null", so the callback never
                // gets null.
                callback.callbackError(String.valueOf(e.getMessage()));
            }
            return;
        }
        LogHelper.d(TAG, userType + " request answered");
        if (callback != null) {
            callback.callbackSuccess(result);
        }
    }

    public void onFailure(String error) {
        LogHelper.w(TAG, userType + " request failed: " + error);
        if (callback != null) {
            callback.callbackError(String.valueOf(error));
        }
    }
}
