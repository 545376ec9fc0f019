// Stand-in for the publisher's game service (part of the River SDK server stand-in): the SDK's
// settings at init (sdkInit), role reports (sdkInit/enterServer, create_character, remembered per
// user) and the game's button list (gameButton/buttonList). Requests are checked for the game and
// their sign; role reports and buttons also need the user's login token.
package com.lanrato.riversdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameEndpoints implements RiverServer.Group {

    /**
     * The settings sdkInit answers (SdkParamKeys names); a test may change one with setSetting.
     * appLanguage is the request's own language when it sends one.
     */
    private static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();

    static {
        resetSettings();
    }

    public static void resetSettings() {
        SETTINGS.clear();
        SETTINGS.put("allowCloseLoginView", "1");
        SETTINGS.put("showSDKLogo", "1");
        SETTINGS.put("showBillingErrorDialog", "1");
        SETTINGS.put("openSDKUpdate", "0");
        SETTINGS.put("showNotificationDialog", "0");
        SETTINGS.put("userMode", "normal");
        SETTINGS.put("appLanguage", "en");
        SETTINGS.put("showPreLoginView", "0");
        SETTINGS.put("showWelcomeDialog", "0");
        SETTINGS.put("collectPPAction", "0");
    }

    public static void setSetting(String key, String value) {
        SETTINGS.put(key, value);
    }

    /** One role report: which endpoint, and the fields sent. */
    public static class RoleReport {
        public final String path;
        public final Map<String, String> fields;

        RoleReport(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    /** The role reports each user made, by uid. */
    public static final Map<String, List<RoleReport>> ROLE_REPORTS = new ConcurrentHashMap<>();

    @Override
    public void register(RiverServer server) {
        server.handle("sdkInit", req -> sdkInit(server, req));
        server.handle("sdkInit/enterServer", req -> roleReport(server, req));
        server.handle("create_character", req -> roleReport(server, req));
        server.handle("gameButton/buttonList", req -> buttonList(server, req));
    }

    private JsonObject sdkInit(RiverServer server, RiverServer.Request req) {
        JsonObject refused = AccountEndpoints.checkRequest(server, req, req.param("uid"), req.param("deviceId"),
                req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        JsonObject config = new JsonObject();
        for (Map.Entry<String, String> setting : SETTINGS.entrySet()) {
            config.addProperty(setting.getKey(), setting.getValue());
        }
        String language = req.param("language");
        if (language != null && !language.isEmpty()) {
            config.addProperty("appLanguage", language);
        }
        JsonArray thirdLogins = new JsonArray();
        thirdLogins.add("facebook");
        thirdLogins.add("google");
        config.add("thirdLoginList", thirdLogins);
        JsonObject data = new JsonObject();
        data.add("config", config);
        return RiverServer.ok(data);
    }

    /** enterServer and create_character: signed over uid, serverCode, roleId. */
    private JsonObject roleReport(RiverServer server, RiverServer.Request req) {
        JsonObject refused = AccountEndpoints.checkRequest(server, req, req.param("uid"), req.param("serverCode"),
                req.param("roleId"), req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        UserStore.User user = AccountEndpoints.loggedIn(server, req);
        if (user == null) {
            return RiverServer.fail(AccountEndpoints.BAD_TOKEN, "login token invalid");
        }
        if (req.param("serverCode") == null) {
            return RiverServer.fail(AccountEndpoints.BAD_GAME, "serverCode is required");
        }
        ROLE_REPORTS.computeIfAbsent(user.uid, uid -> new CopyOnWriteArrayList<>())
                .add(new RoleReport(req.path, req.params));
        JsonObject data = new JsonObject();
        data.addProperty("serverCode", req.param("serverCode"));
        data.addProperty("roleId", req.param("roleId"));
        return RiverServer.ok(data);
    }

    /**
     * The buttons for the user: user center, FAQ, and binding while no platform account is bound
     * (with a red point).
     */
    private JsonObject buttonList(RiverServer server, RiverServer.Request req) {
        JsonObject refused = AccountEndpoints.checkRequest(server, req, req.param("uid"), req.param("gameCode"), req.param("timeStamp"));
        if (refused != null) {
            return refused;
        }
        UserStore.User user = AccountEndpoints.loggedIn(server, req);
        if (user == null) {
            return RiverServer.fail(AccountEndpoints.BAD_TOKEN, "login token invalid");
        }
        JsonArray buttons = new JsonArray();
        buttons.add(button(1, "userCenter", server.baseUrl() + "platform/passport.html#/home", false));
        buttons.add(button(2, "faq", server.baseUrl() + "platform/support.html#/mylist", false));
        if (user.bindings.isEmpty() && "ANYNOMOUS_TYPE".equals(user.originUserType)) {
            buttons.add(button(3, "bindAccount", server.baseUrl() + "platform/passport.html#/home", true));
        }
        JsonObject data = new JsonObject();
        data.add("gameButton", buttons);
        return RiverServer.ok(data);
    }

    private static JsonObject button(int id, String type, String link, boolean redPoint) {
        JsonObject button = new JsonObject();
        button.addProperty("FUNCTION_CONFIG_ID", String.valueOf(id));
        button.addProperty("FUNCTION_TYPE", type);
        button.addProperty("FUNCTION_NAME", type);
        button.addProperty("FORWARD_LINK", link);
        button.addProperty("FUNCTION_OPEN", "1");
        button.addProperty("HAS_RED_POINT", redPoint ? "1" : "0");
        return button;
    }
}
