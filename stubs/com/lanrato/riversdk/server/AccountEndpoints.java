// Stand-in for the publisher's account service (part of the River SDK server stand-in): guest login
// by device id (direct_login), Facebook login (facebook/sdk_login, facebook/sdk_login_v2) and logout
// (facebook/sdk_logout_v2), Google login (google/sdk_login), and binding a Facebook or Google
// account to the logged-in user (facebook/sdk_bind, google/sdk_bind). Every request's sign is
// checked; each login gives the user a new LOGIN_TOKEN, which binding must present.
package com.lanrato.riversdk.server;

import com.google.gson.JsonObject;

public class AccountEndpoints implements RiverServer.Group {

    /** Error codes of this stand-in's refusals. */
    public static final int BAD_SIGN = 40001;
    public static final int BAD_GAME = 40002;
    public static final int BAD_TOKEN = 40003;
    public static final int ALREADY_BOUND = 40004;
    public static final int THIRD_REQUEST_FAILED = 40005;

    @Override
    public void register(RiverServer server) {
        server.handle("direct_login", req -> directLogin(server, req));
        server.handle("facebook/sdk_login", req -> facebookLogin(server, req));
        server.handle("facebook/sdk_login_v2", req -> facebookLogin(server, req));
        server.handle("facebook/sdk_logout_v2", req -> facebookLogout(server, req));
        server.handle("google/sdk_login", req -> googleLogin(server, req));
        server.handle("facebook/sdk_bind", req -> bind(server, req, "facebook"));
        server.handle("google/sdk_bind", req -> bind(server, req, "google"));
    }

    /** A refusal for a request whose sign or gameCode is wrong, or null when both are right. */
    static JsonObject checkRequest(RiverServer server, RiverServer.Request req, String... signed) {
        if (!server.config("GAMECODE").equals(req.param("gameCode"))) {
            return RiverServer.fail(BAD_GAME, "unknown game: " + req.param("gameCode"));
        }
        if (!server.signed(req, signed)) {
            return RiverServer.fail(BAD_SIGN, "sign error");
        }
        return null;
    }

    /** The logged-in user named by the request's uid and token, or null. */
    static UserStore.User loggedIn(RiverServer server, RiverServer.Request req) {
        UserStore.User user = req.param("uid") == null ? null : server.users().byUid(req.param("uid"));
        return user != null && user.token.equals(req.param("token")) ? user : null;
    }

    /** A login's data: the user's fields, a new login token, and a sign the game server can check. */
    static JsonObject loginData(RiverServer server, UserStore.User user, String userType, String gameId) {
        String token = user.newToken();
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("UID", user.uid);
        data.addProperty("LOGIN_ACCOUNT", user.loginAccount);
        data.addProperty("PID", gameId);
        data.addProperty("ORIGIN_USER_TYPE", user.originUserType);
        data.addProperty("REGISTER_TIME", String.valueOf(user.registerTime));
        data.addProperty("REMARK", "");
        data.addProperty("USER_TYPE", userType);
        data.addProperty("LOGIN_TOKEN", token);
        data.addProperty("TIMESTAMP", timeStamp);
        data.addProperty("sign", server.sign(user.uid, token, timeStamp));
        data.addProperty("IS_BIND_FB", isBound(user, "facebook", "FACEBOOK_TYPE") ? "1" : "0");
        data.addProperty("IS_BIND_GP", isBound(user, "google", "GOOGLE_TYPE") ? "1" : "0");
        return data;
    }

    private static boolean isBound(UserStore.User user, String platform, String userType) {
        return user.bindings.containsKey(platform) || userType.equals(user.originUserType);
    }

    private JsonObject directLogin(RiverServer server, RiverServer.Request req) {
        String uniqueId = req.param("uniqueId");
        JsonObject refused = checkRequest(server, req, uniqueId, req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        if (uniqueId == null || uniqueId.isEmpty()) {
            return RiverServer.fail(BAD_TOKEN, "no device id");
        }
        UserStore.User user = server.users().byDevice(uniqueId);
        return RiverServer.ok(loginData(server, user, "ANYNOMOUS_TYPE", req.param("gameId")));
    }

    /**
     * A Facebook login; the account is the businessToken (the account's id across the publisher's
     * apps). An empty access token is a failed platform request (ERROR_CODE_V2 200).
     */
    private JsonObject facebookLogin(RiverServer server, RiverServer.Request req) {
        JsonObject refused = checkRequest(server, req, req.param("appId"), req.param("businessToken"),
                req.param("accessToken"), req.param("uid"), req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        if (!server.config("FACEBOOK_APP_ID").equals(req.param("appId"))) {
            return RiverServer.fail(BAD_GAME, "unknown facebook app");
        }
        String account = req.param("businessToken");
        if (req.param("accessToken") == null || req.param("accessToken").isEmpty() || account == null || account.isEmpty()) {
            return thirdRequestFailed("facebook token missing");
        }
        UserStore.User user = server.users().byAccount("facebook", account, "FACEBOOK_TYPE");
        return RiverServer.ok(loginData(server, user, "FACEBOOK_TYPE", req.param("gameId")));
    }

    private static JsonObject thirdRequestFailed(String msg) {
        JsonObject reply = RiverServer.fail(THIRD_REQUEST_FAILED, msg);
        JsonObject data = new JsonObject();
        data.addProperty("ERROR_CODE_V2", "200");
        reply.add("data", data);
        return reply;
    }

    private JsonObject facebookLogout(RiverServer server, RiverServer.Request req) {
        JsonObject refused = checkRequest(server, req, req.param("uid"), req.param("loginId"),
                server.config("CLIENT_KEY"), server.config("CLIENT_SECRET"), req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        UserStore.User user = req.param("uid") == null ? null : server.users().byUid(req.param("uid"));
        if (user == null) {
            return RiverServer.fail(BAD_TOKEN, "no such user");
        }
        user.newToken();
        return RiverServer.ok(null);
    }

    private JsonObject googleLogin(RiverServer server, RiverServer.Request req) {
        String googleId = req.param("googleId");
        JsonObject refused = checkRequest(server, req, googleId, req.param("uid"), req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        if (googleId == null || googleId.isEmpty()) {
            return thirdRequestFailed("google account missing");
        }
        UserStore.User user = server.users().byAccount("google", googleId, "GOOGLE_TYPE");
        return RiverServer.ok(loginData(server, user, "GOOGLE_TYPE", req.param("gameId")));
    }

    /** Binds the platform account (thirdId) to the logged-in user, unless it has a user already. */
    private JsonObject bind(RiverServer server, RiverServer.Request req, String platform) {
        String thirdId = req.param("thirdId");
        JsonObject refused = checkRequest(server, req, req.param("uid"), req.param("token"), thirdId,
                req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        UserStore.User user = loggedIn(server, req);
        if (user == null) {
            return RiverServer.fail(BAD_TOKEN, "login token invalid");
        }
        if (thirdId == null || thirdId.isEmpty()) {
            return thirdRequestFailed(platform + " account missing");
        }
        if (server.users().known(platform, thirdId)) {
            return RiverServer.fail(ALREADY_BOUND, "this " + platform + " account is already in use");
        }
        server.users().bind(user, platform, thirdId);
        String userType = "facebook".equals(platform) ? "FACEBOOK_TYPE" : "GOOGLE_TYPE";
        return RiverServer.ok(loginData(server, user, userType, req.param("gameId")));
    }
}
