package com.lanrato.riversdk.core.login.cache;

import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One saved login: the server's login result for an account (uniqueId) of a login type, and when
 * it was saved (seconds). A cache older than EXPIRE_SECONDS is expired.
 */
public class LoginCache {

    public static final long EXPIRE_SECONDS = 7L * 24 * 60 * 60;

    private final String uniqueId;
    private final UserType userType;
    private final JSONObject loginResult;
    private final long cacheTimestamp;

    public LoginCache(String uniqueId, UserType userType, JSONObject loginResult, long cacheTimestamp) {
        this.uniqueId = uniqueId;
        this.userType = userType;
        this.loginResult = loginResult;
        this.cacheTimestamp = cacheTimestamp;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public UserType getUserType() {
        return userType;
    }

    public JSONObject getLoginResult() {
        return loginResult;
    }

    public long getCacheTimestamp() {
        return cacheTimestamp;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 - cacheTimestamp > EXPIRE_SECONDS;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uniqueId", uniqueId);
            json.put("userType", userType.name());
            json.put("loginResult", loginResult);
            json.put("cacheTimestamp", cacheTimestamp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Null when the text is not a saved cache.
     */
    public static LoginCache fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new LoginCache(json.optString("uniqueId"),
                    UserType.toUserType(json.optString("userType")),
                    json.getJSONObject("loginResult"),
                    json.optLong("cacheTimestamp"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // The login result holds the login token, so it is left out.
        return "LoginCache{uniqueId=" + uniqueId + ", userType=" + userType + ", cacheTimestamp=" + cacheTimestamp + "}";
    }
}
