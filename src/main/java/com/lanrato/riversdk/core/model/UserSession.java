package com.lanrato.riversdk.core.model;

/**
 * The logged-in player of this run: the server's user id and the login type in use.
 */
public class UserSession {
    private static final UserSession INSTANCE = new UserSession();

    private volatile String userId;
    private volatile String loginType;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public String userId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
