/*
 * Runs the SDK's account requests against the user server and turns each reply into one callback
 * to the game. Each public request method starts a new Thread and takes the current Activity from
 * PluginManager. It builds a JSON body or form map from the caller's input plus device, app and
 * SDK data, sends it through ConnectionNet, and passes the result to a matching handle...Response
 * method. The handlers unpack a two-level envelope and call success or failure methods on the
 * CallbackHisoka singleton. In that envelope the outer status and message come first, and the
 * message is itself JSON holding an inner code, message and data. Successful logins save the new
 * token in TokenStorage and SharedPreferences and record the current user id. Login handlers then
 * apply the server's switch list, which sets feature flags on KarmaSDK and can start ad SDK
 * initialisation by reflection.
 */
package com.jaltevia.user.util;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.bean.ShortCodeEventBean;
import com.jaltevia.callback.SDKSwitchListener;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.MD5Util;
import com.jaltevia.core.Params;
import com.jaltevia.cs.CSSDK;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.view.BaseKarmaActivity;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no state of its own beyond the logger. Session state
 * such as the current user id and stored token lives behind CallbackHisoka, TokenStorage,
 * SharedPreferences and KarmaSDK, so calls from different threads meet there rather than here.
 */
public class LoginUtils {
    /**
     * One logger shared by every background thread these methods start; it is only written to
     * here.
     */
    final static ILogger logger = LogFactory.getLogger();

    /**
     * token登陆
     */
    public static void loginWithToken(final String token) {
        // Returns at once; the request runs on a new Thread, and its outcome reaches the game only
        // through the CallbackHisoka login callbacks invoked by handleLoginResponse. Calling it
        // twice starts two independent requests, and nothing here orders their callbacks.
        logger.debug("开始Token登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    // The Activity is read inside the worker thread, not captured from the caller.
                    // Without one no request is made, and handleLoginResponse(null) turns into
                    // loginFail with code 400.
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleLoginResponse(null);
                        return;
                    }
                    // The endpoint path is an entry of Params.INTERFACE appended to the user base
                    // URL; guest login and switch login use other entries of the same table.
                    String mUrl = GameHelp.getUserUrl() + Params.INTERFACE[10];
                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    // Field names are indexes into Params.CONSTVALUE, so the wire format depends
                    // on that table's order: shifting an entry there renames or collides request
                    // keys here.
                    jo.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());// clientID
                    jo.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());// 客户端类型
                    jo.put(Params.CONSTVALUE[31], GameHelp.getAppId(curActivity));// appid
                    jo.put(Params.CONSTVALUE[45], deviceCode);// 设备号
                    jo.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
                    // The caller's token is the only value in this body that does not come from
                    // device, app or SDK state.
                    jo.put(Params.CONSTVALUE[19], token);
                    jo.put(Params.CONSTVALUE[41], GameHelp.getCpId(curActivity));
                    jo.put(Params.CONSTVALUE[36], GameHelp.getChannelId(curActivity));
                    jo.put(Params.CONSTVALUE[211], GameHelp.getCountry());
                    jo.put(Params.CONSTVALUE[65], curActivity.getPackageName());
                    jo.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
                    jo.put(Params.CONSTVALUE[66], GameHelp.getPhoneName());
                    jo.put(Params.CONSTVALUE[50], GameHelp.getModel(curActivity));
                    jo.put(Params.CONSTVALUE[48], GameHelp.getMac(curActivity));
                    jo.put(Params.CONSTVALUE[105], GameHelp.getImei(curActivity));
                    jo.put(Params.CONSTVALUE[64], GameHelp.getSDKVersion());
                    jo.put(Params.CONSTVALUE[68], GameHelp.getHardwareInfo());
                    jo.put(Params.CONSTVALUE[110], GameHelp.getAndroidID(curActivity));
                    // JSONObject.put replaces an existing key, so writing the model field a second
                    // time leaves a single entry with the same value.
                    jo.put(Params.CONSTVALUE[50], GameHelp.getModel(curActivity));
                    jo.put(Params.CONSTVALUE[123], GameHelp.getOs());
                    jo.put("osVersion", GameHelp.getOsVersion(curActivity));
                    jo.put("adjustId", GameHelp.getAdjustAdid(curActivity));
                    jo.put("projectVersion", GameHelp.getVersionName(curActivity, false));
                    String gameVersion = KarmaSDK.getInstance().getGameVersion();
                    // TextUtils.isEmpty is true for both null and an empty string, so a game that
                    // never set its version reports the app's version name instead.
                    jo.put("gameVersion", TextUtils.isEmpty(gameVersion) ? GameHelp.getVersionName(curActivity, false) : gameVersion);
                    logger.debug("游客登录isLoginV2:" + CallbackHisoka.getInstance().isLoginV2());
                    // The isNew flag is present only when CallbackHisoka reports the V2 login
                    // mode; otherwise the key is left out rather than sent as 0.
                    if (CallbackHisoka.getInstance().isLoginV2()) {
                        jo.put("isNew", 1);// 是否新用户
                    }
                    JSONObject response = ConnectionNet.connectServiceByHisoka(mUrl, jo, curActivity);
                    // The device code read before the request is added to the response object
                    // before handing it on. A null response skips this and becomes loginFail(400,
                    // ...) in the handler.
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    handleLoginResponse(response);
                } catch (JSONException e) {
                    handleLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 游客登陆
     */
    public static void loginWithGuest() {
        // Uses the same thread, Activity check and response handler as loginWithToken, but posts
        // to a different Params.INTERFACE entry. It sends no token and adds one fixed key/value
        // pair taken from the constant table.
        logger.debug("开始游客登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleLoginResponse(null);
                        return;
                    }
                    String mUrl = GameHelp.getUserUrl() + Params.INTERFACE[11];
                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());// clientID
                    jo.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());// 客户端类型
                    jo.put(Params.CONSTVALUE[31], GameHelp.getAppId(curActivity));// appid
                    jo.put(Params.CONSTVALUE[45], deviceCode);// 设备号
                    jo.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
                    jo.put(Params.CONSTVALUE[41], GameHelp.getCpId(curActivity));
                    jo.put(Params.CONSTVALUE[36], GameHelp.getChannelId(curActivity));
                    jo.put(Params.CONSTVALUE[48], GameHelp.getMac(curActivity));
                    jo.put(Params.CONSTVALUE[50], GameHelp.getModel(curActivity));
                    jo.put(Params.CONSTVALUE[105], GameHelp.getImei(curActivity));
                    jo.put(Params.CONSTVALUE[65], curActivity.getPackageName());
                    jo.put(Params.CONSTVALUE[68], GameHelp.getHardwareInfo());
                    jo.put(Params.CONSTVALUE[66], GameHelp.getPhoneName());
                    jo.put(Params.CONSTVALUE[67], GameHelp.getLanguage());
                    jo.put(Params.CONSTVALUE[211], GameHelp.getCountry());
                    jo.put(Params.CONSTVALUE[64], GameHelp.getSDKVersion());
                    // Both the key and the value of this field come from Params.CONSTVALUE;
                    // switchUser1 sends the same pair.
                    jo.put(Params.CONSTVALUE[39], Params.CONSTVALUE[134]);
                    jo.put(Params.CONSTVALUE[110], GameHelp.getAndroidID(curActivity));
                    jo.put(Params.CONSTVALUE[50], GameHelp.getModel(curActivity));
                    jo.put(Params.CONSTVALUE[123], GameHelp.getOs());
                    jo.put("osVersion", GameHelp.getOsVersion(curActivity));
                    jo.put("adjustId", GameHelp.getAdjustAdid(curActivity));
                    jo.put("projectVersion", GameHelp.getVersionName(curActivity, false));
                    String gameVersion = KarmaSDK.getInstance().getGameVersion();
                    jo.put("gameVersion", TextUtils.isEmpty(gameVersion) ? GameHelp.getVersionName(curActivity, false) : gameVersion);
                    logger.debug("Token登录isLoginV2:" + CallbackHisoka.getInstance().isLoginV2());
                    if (CallbackHisoka.getInstance().isLoginV2()) {
                        jo.put("isNew", 1);// 是否新用户
                    }
                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByHisoka(mUrl, jo, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    // The guest outcome flows into the same handler as token login, so token
                    // storage, current user id and switch flags are updated identically for guest
                    // accounts.
                    handleLoginResponse(response);
                } catch (JSONException e) {
                    handleLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 创建短码
     */
    public static void getShortCode(String cpInfo, String token) {
        // Requests a short code for the current user. Unlike the login methods, it sends a form
        // map through ConnectionNet.connectService and carries an MD5 signature instead of the
        // JSON body used elsewhere.
        logger.debug("获取短码");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    // The inner event is uploaded before the Activity check, so it is sent, with a
                    // null Activity, even when the method then gives up.
                    GameUtils.uploadSDKInnerEvent(curActivity, "get_short_code", "500007", "ShortCode", null);
                    // With no Activity the method returns without calling
                    // handleGetShortCodeResponse, so the game receives neither getShortCodeSucess
                    // nor getShortCodeFail.
                    if (curActivity == null)
                        return;
                    String mUrl = GameHelp.getUserUrl() + "api/v1/short/code/create.json";
                    // One millisecond timestamp string is both signed and sent as the timestamp
                    // field, so the server can rebuild the same signature input. Reading the clock
                    // a second time for either use would break the match.
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("token", token);
                    // The user id comes from the static KarmaSDK.mDataBean. If that bean is null,
                    // the NullPointerException is caught below and reported as
                    // getShortCodeFail(400, ...).
                    map.put(Params.CONSTVALUE[21], KarmaSDK.mDataBean.getUserId());
                    map.put("cpInfo", cpInfo);
                    // The signature input is six values joined by hyphens in a fixed order: app
                    // id, channel id, device code, token, timestamp, FB friend key. Example: app
                    // 12, channel 3, device d1, token t, timestamp 1000 and key k give
                    // 12-3-d1-t-1000-k, whose MD5 hex goes into sign. The last part is not among
                    // the fields sent. Changing the order or the separator changes every
                    // signature.
                    String rawSign = String.format("%s-%s-%s-%s-%s-%s", GameHelp.getAppId(curActivity), GameHelp.getChannelId(curActivity),
                            GameHelp.getDeviceCode(), token, timestamp, GameHelp.getFBFriendKey());
                    map.put("sign", MD5Util.md5Hex(rawSign));
                    map.put("timestamp", timestamp);
                    map.put(Params.CONSTVALUE[65], curActivity.getPackageName());
                    map.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());// clientID
                    map.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());// 客户端类型
                    map.put(Params.CONSTVALUE[31], GameHelp.getAppId(curActivity));// appid
                    map.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());// 设备号
                    map.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
                    map.put(Params.CONSTVALUE[41], GameHelp.getCpId(curActivity));
                    map.put(Params.CONSTVALUE[36], GameHelp.getChannelId(curActivity));
                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectService(mUrl, map, curActivity);
                    // The form request returns the same two-level envelope as the JSON endpoints,
                    // so the handler parses it the same way.
                    handleGetShortCodeResponse(response);
                } catch (Exception e) {
                    // Catches Exception rather than only JSONException, so any failure after the
                    // Activity check still ends in getShortCodeFail(400, ...). That includes a
                    // null user bean.
                    handleGetShortCodeResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 短码验证
     */
    public static void verifyShortCode(String token, String code) {
        // Checks the code's format locally before any network use. A code that fails isAcronym is
        // rejected with code 494 and the message Parameters error, with no event upload and no
        // request.
        logger.debug("验证短码");
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null code makes isAcronym throw. The catch below turns that into
                    // handleVerifyShortCodeResponse(null, code) and so into
                    // verifyShortCodeFail(400, null, ...).
                    if (isAcronym(code)) {
                        Activity curActivity = PluginManager.getInstance().getActivity();
                        ShortCodeEventBean shortCodeEventBean = new ShortCodeEventBean(code);
                        // The event payload is the Gson JSON of a ShortCodeEventBean built from
                        // the code. As in getShortCode, it is uploaded before the Activity check,
                        // and a missing Activity then ends the thread with no callback.
                        GameUtils.uploadSDKInnerEvent(curActivity, "verify_short_code", "500010", "ShortCode", new Gson().toJson(shortCodeEventBean));
                        if (curActivity == null)
                            return;
                        // The signature recipe below matches getShortCode exactly, so both
                        // endpoints rely on the same order of signed parts and the same hyphen
                        // separator.
                        String mUrl = GameHelp.getUserUrl() + "api/v1/short/code/verify.json";
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("code", code);
                        map.put(Params.CONSTVALUE[21], KarmaSDK.mDataBean.getUserId());
                        String rawSign = String.format("%s-%s-%s-%s-%s-%s", GameHelp.getAppId(curActivity), GameHelp.getChannelId(curActivity),
                                GameHelp.getDeviceCode(), token, timestamp, GameHelp.getFBFriendKey());
                        map.put("sign", MD5Util.md5Hex(rawSign));
                        map.put("timestamp", timestamp);
                        map.put(Params.CONSTVALUE[65], curActivity.getPackageName());
                        map.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());// clientID
                        map.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());// 客户端类型
                        map.put(Params.CONSTVALUE[31], GameHelp.getAppId(curActivity));// appid
                        map.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());// 设备号
                        map.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
                        map.put(Params.CONSTVALUE[41], GameHelp.getCpId(curActivity));
                        map.put(Params.CONSTVALUE[36], GameHelp.getChannelId(curActivity));
                        // 连接网络读取数据
                        JSONObject response = ConnectionNet.connectService(mUrl, map, curActivity);
                        // The code is passed through, so every success or failure callback can
                        // report which code it refers to.
                        handleVerifyShortCodeResponse(response, code);
                    } else {
                        CallbackHisoka.getInstance().verifyShortCodeFail(494, code, "Parameters error");
                    }
                } catch (Exception e) {
                    handleVerifyShortCodeResponse(null, code);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * True only when no character is lowercase and the length is between 6 and 12 inclusive;
     * digits, symbols and uppercase letters all pass. AB12CD gives true. aB12CD gives false
     * because of the a. ABC gives false because it is too short, and any 13-character string gives
     * false. Character.isLowerCase also catches non-Latin lowercase letters. A null argument
     * throws NullPointerException.
     */
    public static boolean isAcronym(String str) {
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLowerCase(c)) {
                return false;
            }
        }
        return str.length() > 5 && str.length() < 13;
    }

    /**
     * Forwards its arguments unchanged to ThirdService.switchUser; it does not call switchUser1 or
     * handleSwitchResponse itself.
     */
    public static void switchUser(String playerName, String thirdUserId, String thirdService, String thirdToken, BaseKarmaActivity activity) {
        ThirdService.switchUser(playerName, thirdUserId, thirdService, thirdToken, activity);
    }

    /**
     * Starts a background switch-login request and reports through handleSwitchResponse. The
     * request carries the third-party identity (player name, user id, service name and token) plus
     * device data and the stored SDK token.
     */
    public static void switchUser1(final String playerName, final String thirdUserId, final String thirdService,
                                   final String thirdToken, BaseKarmaActivity activity) {
        logger.debug("开始切换登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    // Without an Activity the handler receives null and reports switchFail(400,
                    // ...).
                    if (curActivity == null) {
                        handleSwitchResponse(null);
                        return;
                    }
                    String mUrl = GameHelp.getUserUrl() + Params.INTERFACE[13];
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());// clientID
                    jo.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());// 客户端类型
                    jo.put(Params.CONSTVALUE[31], GameHelp.getAppId(curActivity));// appid
                    jo.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());// 设备号
                    jo.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
                    jo.put(Params.CONSTVALUE[61], playerName);
                    jo.put(Params.CONSTVALUE[60], thirdUserId);
                    jo.put(Params.CONSTVALUE[56], thirdService);
                    jo.put(Params.CONSTVALUE[59], thirdToken);
                    jo.put(Params.CONSTVALUE[41], GameHelp.getCpId(curActivity));
                    jo.put(Params.CONSTVALUE[36], GameHelp.getChannelId(curActivity));
                    jo.put(Params.CONSTVALUE[64], GameHelp.getSDKVersion());
                    jo.put(Params.CONSTVALUE[39], Params.CONSTVALUE[134]);
                    jo.put(Params.CONSTVALUE[105], GameHelp.getImei(curActivity));
                    jo.put(Params.CONSTVALUE[110], GameHelp.getAndroidID(curActivity));
                    jo.put(Params.CONSTVALUE[50], GameHelp.getModel(curActivity));
                    jo.put(Params.CONSTVALUE[123], GameHelp.getOs());
                    // The currently stored SDK token is sent alongside the third-party
                    // credentials. When the switch succeeds, handleSwitchResponse replaces it in
                    // TokenStorage with the token the server returns.
                    jo.put(Params.CONSTVALUE[102], TokenStorage.get(curActivity));
                    jo.put("osVersion", GameHelp.getOsVersion(curActivity));
                    jo.put("adjustId", GameHelp.getAdjustAdid(curActivity));
                    logger.debug("切换登录isLoginV2:" + CallbackHisoka.getInstance().isLoginV2());
                    String gameVersion = KarmaSDK.getInstance().getGameVersion();
                    jo.put("gameVersion", TextUtils.isEmpty(gameVersion) ? GameHelp.getVersionName(curActivity, false) : gameVersion);
                    // The isNew flag here depends on isSwitchV2, a separate setting from the
                    // isLoginV2 flag that the login requests check.
                    if (CallbackHisoka.getInstance().isSwitchV2()) {
                        jo.put("isNew", 1);// 是否新用户
                    }
                    // Success or failure of the switch is decided entirely by
                    // handleSwitchResponse; the exception path below also routes there, with null.
                    JSONObject response = ConnectionNet.connectServiceByHisoka(mUrl, jo, curActivity);
                    handleSwitchResponse(response);
                } catch (JSONException e) {
                    logger.error("occur exception: " + e);
                    handleSwitchResponse(null);
                }
            }
        }.start();
    }

    /**
     * The outer status and message come from the ConnectionNet result; on outer status 200 the
     * message is parsed as JSON holding an inner code, message and data. Every path ends in
     * exactly one switchFail or callbackSuccess call, so the game hears back once per response.
     */
    public static void handleSwitchResponse(JSONObject response) {
        if (response != null) {
            // optInt returns 0 when the status is missing or not numeric, which falls to the final
            // else and to switchFail(0, msg).
            int code = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (code == 200) {
                try {
                    // A message that is not a JSON object throws here. It is reported as
                    // switchFail with the outer code, which is 200 on this path, and the raw
                    // message.
                    JSONObject jbMsg = new JSONObject(msg);
                    int _code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    // The data field is passed through ConnectionNet.getDataByHisoka before it is
                    // parsed. The verse and slg handlers below skip this step and parse their data
                    // string directly.
                    String _data = ConnectionNet.getDataByHisoka(jbMsg.optString(Params.CONSTVALUE[157], ""));
                    if (_code == 200) {
                        JSONObject jbData = new JSONObject(_data);
                        String userId = "";
                        String newToken = "";
                        String extra = "";
                        JSONObject jbToken = null;
                        String loginData = jbData.optString(Params.CONSTVALUE[19], "");
                        extra = jbData.optString(Params.CONSTVALUE[219], "");
                        // An empty login field fails with the inner code, which equals 200 at this
                        // point, so this failure callback carries 200.
                        if (loginData.equals("")) {
                            CallbackHisoka.getInstance().switchFail(_code, _msg);
                            return;
                        } else {
                            jbToken = new JSONObject(loginData);
                            newToken = jbToken.optString(Params.CONSTVALUE[102], "");
                            userId = jbToken.optString(Params.CONSTVALUE[21], "");
                            String timestamp = jbToken.optString("timestamp", "");
                            String sign = jbToken.optString("sign", "");
                            String ptUserId = "";
                            // ptUserId is optional: it stays empty unless the data carries a
                            // non-empty nested JSON string under this key.
                            String extraDataJson = jbData.optString(Params.CONSTVALUE[20], "");
                            if (!TextUtils.isEmpty(extraDataJson)) {
                                JSONObject extraDataObject = new JSONObject(extraDataJson);
                                ptUserId = extraDataObject.optString("ptUserId", "");
                            }
                            if (newToken.equals("")) {
                                CallbackHisoka.getInstance().switchFail(_code, _msg);
                                return;
                            } else {
                                // The new token is saved before the same-user check, so even the
                                // 1099 outcome below leaves the returned token in TokenStorage.
                                TokenStorage.put(PluginManager.getInstance().getActivity(), newToken);
                                // Switching to the account that is already current is reported as
                                // failure code 1099 rather than success, and the current user id
                                // is left unchanged.
                                if (CallbackHisoka.getInstance().getCurUserId().equals(userId)) {
                                    CallbackHisoka.getInstance().switchFail(1099, _msg);
                                } else {
                                    // The optional ext object carries two boolean flags. Each flag
                                    // that is true sends its own ad tracking event through ADSDK,
                                    // independently of the other.
                                    String ext = jbData.optString(Params.CONSTVALUE[311], "");
                                    if(!ext.isEmpty()){
                                        JSONObject jsonObject = new JSONObject(ext);
                                        boolean isAFAS = jsonObject.optBoolean(Params.CONSTVALUE[312], false);
                                        if(isAFAS){
                                            EventBean eventBean = new EventBean(Params.CONSTVALUE[136], "");
                                            ADSDK.getInstance().trackEvent(eventBean);
                                        }
                                        boolean isAFGLS = jsonObject.optBoolean(Params.CONSTVALUE[313], false);
                                        if(isAFGLS){
                                            EventBean eventBean = new EventBean(Params.CONSTVALUE[137], "");
                                            ADSDK.getInstance().trackEvent(eventBean);
                                        }
                                    }
                                    // The current user id is updated before the success callback,
                                    // so code reacting to the callback already sees the new id. A
                                    // later switch to this same account will then hit the 1099
                                    // check.
                                    CallbackHisoka.getInstance().setCurUserId(userId);
                                    // Unlike handleLoginResponse, a successful switch does not
                                    // apply abtestInfo through handleSwitchInfo.
                                    CallbackHisoka.getInstance().callbackSuccess("switchLogin", newToken, userId, extra, sign, timestamp,ptUserId);
                                }
                            }
                        }
                    } else {
                        CallbackHisoka.getInstance().switchFail(_code, _msg);
                    }
                } catch (JSONException e) {
                    logger.error("occur exception: " + e);
                    CallbackHisoka.getInstance().switchFail(code, msg);
                }
            } else {
                CallbackHisoka.getInstance().switchFail(code, msg);
            }
        } else {
            // A null response is always reported as code 400 with a fixed message from the
            // constant table. It comes from a missing Activity, a failed connection or a JSON
            // error while building the request.
            CallbackHisoka.getInstance().switchFail(400, Params.CONSTVALUE[24]);
        }
    }

    /**
     * Parses the envelope the same way as handleSwitchResponse and ends in exactly one loginFail
     * or callbackSuccess. It differs from the switch handler in three ways. It does not reject the
     * current user. It saves the token only after the empty-token check. It applies the server's
     * switch list afterwards.
     */
    public static void handleLoginResponse(JSONObject response) {
        if (response != null) {
            int code = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            // Only outer status 200 is unpacked. Any other status goes to loginFail with the raw
            // message, so transport errors and server rejections arrive through the same callback.
            if (code == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int _code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String _data = ConnectionNet.getDataByHisoka(jbMsg.optString(Params.CONSTVALUE[157], ""));
                    if (_code == 200) {
                        JSONObject jbData = new JSONObject(_data);
                        String userId = "";
                        String newToken = "";
                        String extra = "";
                        JSONObject jbToken = null;
                        String loginData = jbData.optString(Params.CONSTVALUE[19], "");
                        extra = jbData.optString(Params.CONSTVALUE[219],"");
                        // An empty login field fails with the inner code, which is 200 on this
                        // path.
                        if (loginData.equals("")) {
                            CallbackHisoka.getInstance().loginFail(_code, _msg);
                            return;
                        } else {
                            jbToken = new JSONObject(loginData);
                            newToken = jbToken.optString(Params.CONSTVALUE[102], "");
                            userId = jbToken.optString(Params.CONSTVALUE[21], "");
                            String timestamp = jbToken.optString("timestamp", "");
                            String sign = jbToken.optString("sign", "");
                            String ptUserId = "";
                            String extraDataJson = jbData.optString(Params.CONSTVALUE[20], "");
                            if (!TextUtils.isEmpty(extraDataJson)) {
                                JSONObject extraDataObject = new JSONObject(extraDataJson);
                                ptUserId = extraDataObject.optString("ptUserId", "");
                            }
                            // A missing token means failure even on inner code 200. Nothing has
                            // been stored yet, so the previous token and user id stay in place.
                            if (newToken.equals("")) {
                                CallbackHisoka.getInstance().loginFail(_code, _msg);
                                return;
                            } else {
                                // Handles the same optional ad-event flags as the switch path,
                                // sent before the token is saved.
                                String ext = jbData.optString(Params.CONSTVALUE[311], "");
                                if(!ext.isEmpty()){
                                    JSONObject jsonObject = new JSONObject(ext);
                                    boolean isAFAS = jsonObject.optBoolean(Params.CONSTVALUE[312], false);
                                    if(isAFAS){
                                        EventBean eventBean = new EventBean(Params.CONSTVALUE[136], "");
                                        ADSDK.getInstance().trackEvent(eventBean);
                                    }
                                    boolean isAFGLS = jsonObject.optBoolean(Params.CONSTVALUE[313], false);
                                    if(isAFGLS){
                                        EventBean eventBean = new EventBean(Params.CONSTVALUE[137], "");
                                        ADSDK.getInstance().trackEvent(eventBean);
                                    }
                                }
                                // The token is saved and the user id set before callbackSuccess,
                                // and the switch flags are applied only after the game has been
                                // told of the login.
                                TokenStorage.put(PluginManager.getInstance().getActivity(), newToken);
                                CallbackHisoka.getInstance().setCurUserId(userId);
                                CallbackHisoka.getInstance().callbackSuccess("login", newToken, userId, extra, sign, timestamp, ptUserId);
                                // When abtestInfo is absent, the default empty array still runs
                                // handleSwitchInfo. That applies the off defaults for the ad and
                                // push switches and then checks unconsumed items.
                                String abtestInfo = jbData.optString("abtestInfo", "[]");
                                handleSwitchInfo(abtestInfo);
                            }
                        }

                    } else {
                        CallbackHisoka.getInstance().loginFail(_code, _msg);
                    }
                } catch (JSONException e) {
                    // A JSON error anywhere inside, including in the nested login or extra data,
                    // is reported as loginFail with the outer code 200 and the unparsed message.
                    CallbackHisoka.getInstance().loginFail(code, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().loginFail(code, msg);
            }
        } else {
            CallbackHisoka.getInstance().loginFail(400, Params.CONSTVALUE[24]);
        }
    }

    /***
     * 处理邮箱注册接口返回的结果
     */
    public static void handleRegisterResponse(JSONObject response) {
        // On success, saves the whole session bundle and passes the raw data string to
        // verseRegisterSuccess. The data field is parsed directly, without getDataByHisoka.
        if (response != null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (status == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String data = jbMsg.optString(Params.CONSTVALUE[157], "");
                    if (code == 200) {
                        JSONObject jbData = new JSONObject(data);

                        String token = jbData.optString("token", "");
                        String refreshToken = jbData.optString("refreshToken", "");
                        String tokenHead = jbData.optString("tokenHead", "");
                        String expiresIn = jbData.optString("expiresIn", "");
                        String cpToken = jbData.optString("cpToken", "");

                        // setValueforSP takes a single string made of the key, the separator from
                        // Params.CONSTVALUE[4], then the value. Example: key token and value abc
                        // are sent as token, then the separator, then abc.
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "cpToken" + Params.CONSTVALUE[4] + cpToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "token" + Params.CONSTVALUE[4] + token);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "refreshToken" + Params.CONSTVALUE[4] + refreshToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "tokenHead" + Params.CONSTVALUE[4] + tokenHead);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "expiresIn" + Params.CONSTVALUE[4] + expiresIn);
                        // The time entry also receives the expiresIn value. loginTime receives the
                        // current time in milliseconds, so both are rewritten on every success.
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "time" + Params.CONSTVALUE[4] + expiresIn);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "loginTime" + Params.CONSTVALUE[4] + System.currentTimeMillis());

                        // The token is written to TokenStorage even when empty. Registration
                        // success is reported without the empty-token check that
                        // handleVerseLoginResponse applies.
                        TokenStorage.put(PluginManager.getInstance().getActivity(), token);

                        CallbackHisoka.getInstance().verseRegisterSuccess(data);
                    } else {
                        CallbackHisoka.getInstance().verseRegisterFail(code, _msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verseRegisterFail(status, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseRegisterFail(status, msg);
            }
        } else {
            CallbackHisoka.getInstance().verseRegisterFail(400, Params.CONSTVALUE[24]);
        }
    }

    /***
     * 处理邮箱验证码登录，邮箱密码登录，游客登录，子账号登录,二维码登录接口返回的结果
     */
    public static void handleVerseLoginResponse(JSONObject response) {
        // Every successful envelope overwrites the saved session values before the token is
        // checked. An empty token therefore still replaces the saved token, refresh token and
        // expiry and triggers initGooglePriceList, and only then is verseLoginFail reported.
        if (response != null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (status == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String data = jbMsg.optString(Params.CONSTVALUE[157], "");
                    if (code == 200) {
                        JSONObject jbData = new JSONObject(data);

                        String token = jbData.optString("token", "");
                        String refreshToken = jbData.optString("refreshToken", "");
                        String tokenHead = jbData.optString("tokenHead", "");
                        String expiresIn = jbData.optString("expiresIn", "");
                        String cpToken = jbData.optString("cpToken", "");

                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "cpToken" + Params.CONSTVALUE[4] + cpToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "token" + Params.CONSTVALUE[4] + token);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "refreshToken" + Params.CONSTVALUE[4] + refreshToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "tokenHead" + Params.CONSTVALUE[4] + tokenHead);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "expiresIn" + Params.CONSTVALUE[4] + expiresIn);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "time" + Params.CONSTVALUE[4] + expiresIn);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "loginTime" + Params.CONSTVALUE[4] + System.currentTimeMillis());

                        TokenStorage.put(PluginManager.getInstance().getActivity(), token);
                        KarmaUtils.initGooglePriceList();

                        // This failure uses the inner code, which is 200 at this point.
                        if (token.equals("")) {
                            CallbackHisoka.getInstance().verseLoginFail(code, _msg);
                            return;
                        }

                        // The raw data string is passed on unparsed, with the same content that
                        // was just split into the saved values.
                        CallbackHisoka.getInstance().verseLoginSuccess(data);
                    } else {
                        CallbackHisoka.getInstance().verseLoginFail(code, _msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verseLoginFail(status, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseLoginFail(status, msg);
            }
        } else {
            CallbackHisoka.getInstance().verseLoginFail(400, Params.CONSTVALUE[24]);
        }
    }

    /***
     * 处理邮箱绑定接口返回的结果
     */
    public static void handleVerseBindResponse(JSONObject response) {
        // Stores nothing on a successful bind and hands the raw data string to verseBindSuccess.
        // Failures follow the same status, inner code and 400 rules as the other handlers.
        if (response != null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (status == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String data = jbMsg.optString(Params.CONSTVALUE[157], "");
                    if (code == 200) {
                        CallbackHisoka.getInstance().verseBindSuccess(data);
                    } else {
                        CallbackHisoka.getInstance().verseBindFail(code, _msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verseBindFail(status, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseBindFail(status, msg);
            }
        } else {
            CallbackHisoka.getInstance().verseBindFail(400, Params.CONSTVALUE[24]);
        }
    }

    /**
     * Runs the account check on a new thread. It acts only when a Google account has already
     * signed in with the default games scopes; otherwise it logs and never starts a sign-in.
     */
    public static void startPlayGameServices(final Activity activity, final String gpid) {
        if (activity != null) {
            try {
                new Thread() {
                    public void run() {
                        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
                        GoogleSignInAccount gpAccount = GoogleSignIn.getLastSignedInAccount(activity);
                        // hasPermissions compares the last signed-in account against the scopes of
                        // DEFAULT_GAMES_SIGN_IN.
                        if (GoogleSignIn.hasPermissions(gpAccount, signInOption.getScopeArray())) {
                            logger.debug("ShowPlayGame欢迎 已经登录过");
                            showGPWelcome(activity, gpid, gpAccount);
                        } else {
                            logger.debug("ShowPlayGame欢迎 没登录过");
                        }
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
                logger.error("occur exception: " + e);
            }
        }
    }

    /**
     * Asks Play Games for the current player asynchronously. When that player's id equals gpid, it
     * attaches the popup view to the Activity. A different or null player id, or a null gpid,
     * leads to no popup setup.
     */
    private static void showGPWelcome(final Activity activity, final String gpid, final GoogleSignInAccount gpAccount) {
        try {
            Games.getPlayersClient(activity, gpAccount).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                @Override
                public void onComplete(Task<Player> task) {
                    try {
                        // getResult throws when the task failed. The inner catch logs that, so a
                        // failed query leaves the popup view unset.
                        String playerId = task.getResult().getPlayerId();
                        logger.debug("ShowPlayGame欢迎 查询当前 playerId：" + playerId);
                        // 验证玩家
                        if (playerId != null && playerId.equals(gpid)) {
                            // 显示欢迎界面
                            logger.debug("ShowPlayGame欢迎 准备显示欢迎界面");
                            // Posted with runOnUiThread, so the content view lookup and popup
                            // binding run on the Activity's main thread rather than in the task
                            // listener.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // android.R.id.content is the root view of the Activity's
                                    // content, and popups are anchored to it.
                                    Games.getGamesClient(activity, gpAccount).setViewForPopups(activity.findViewById(android.R.id.content));
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("occur exception: " + e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a JSON array of key/value objects from the server, such as
     * [{"key":"AndFaq","value":"true"}]. Most flags here are only ever switched on, never off.
     * After the loop, missing entries fall back to defaults. With no AndMopub or AndMax entry,
     * syncMopubSwitch("") runs the off path. With no AndNewPush entry, local push is turned off.
     * checkUnConsumeItems always runs last, even after a parse error.
     */
    public static void handleSwitchInfo(String info) {
        boolean bSyncMopubSwitch = false;
        boolean assignPush = false;
        try {
            // 处理开关信息
            JSONArray jsonArray = new JSONArray(info);
            // An unparseable info string throws before this line. The catch below skips the loop,
            // but the defaults after it still apply.
            logger.debug("优化开关个数 " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                // Entries without a key become the empty string and match no case, so unknown or
                // missing keys are ignored.
                String key = jb.optString("key", "");
                String value = jb.optString("value", "");

                switch (key) {
                    case "AndFBList":
                        if (value.equals("true")) KarmaSDK.getInstance().setFbListSwitch(true);
                        break;
                    case "AndFaq":
                        if (value.equals("true")) {
                            logger.debug("设置FAq开关为开");
                            CSSDK.getInstance().setKarmaAvailable(true);
                        }
                        break;
                    // The only flag set both ways: any value other than "true" turns local push
                    // off. The assignPush marker stops the post-loop default from overriding the
                    // server's choice.
                    case "AndNewPush":
                        assignPush = true;
                        if (value.equals("true"))
                            KarmaSDK.getInstance().setbYLocalPush(true);
                        else
                            KarmaSDK.getInstance().setbYLocalPush(false);
                        logger.debug("优化开关新推送设置为 " + KarmaSDK.getInstance().isbYLocalPush());
                        assignPush = true;
                        break;
                    case "AndFBShare":
                        if (value.equals("true")) KarmaSDK.getInstance().setFbShareSwitch(true);
                        break;
                    case "AndMessengerShare":
                        if (value.equals("true"))
                            KarmaSDK.getInstance().setMessengerShareSwitch(true);
                        break;
                    // AndMopub and AndMax share one handler. If both appear, syncMopubSwitch runs
                    // twice and the later entry's value is the last one applied.
                    case "AndMopub":
                        bSyncMopubSwitch = true;
                        syncMopubSwitch(value);
                        break;
                    case "AndGPRealProfile":
                        if (value.equals("true"))
                            KarmaSDK.getInstance().setGPRealProfile(true);
                        break;
                    case "AndGPRetryTimes":
                        // Example: value 3 sets the retry count to 3. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException. The outer catch then skips
                        // every later entry, while the defaults below still run.
                        int itimes = Integer.valueOf(value);
                        KarmaSDK.getInstance().setGPRetryTimes(itimes);
                        break;
                    case "AndGPRetryInterval":
                        int iinterval = Integer.valueOf(value);
                        KarmaSDK.getInstance().setGPRetryInterval(iinterval);
                        break;
                    case "AndMax":
                        bSyncMopubSwitch = true;
                        syncMopubSwitch(value);
                        break;
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }

        // Runs the off path once when the array had no ad-switch entry, so a registered switch
        // listener still hears 0 when the server sent nothing.
        if (!bSyncMopubSwitch) {
            syncMopubSwitch("");
        }
        if (!assignPush) {
            KarmaSDK.getInstance().setbYLocalPush(false);
        }
        // Runs on every call, after all flags are set.
        KarmaUtils.checkUnConsumeItems();
    }

    /**
     * Does nothing without a registered SDKSwitchListener. With one, exactly "true" reports 1 and
     * starts ad SDK initialisation if an Activity exists. Any other value, including empty,
     * reports 0. If an init callback is also registered, it is answered at once with -1, and an
     * init event with the SDK version and that result is uploaded.
     */
    public static void syncMopubSwitch(String value) {
        try {
            SDKSwitchListener sdkSwitchListener = KarmaSDK.getInstance().getSDKSwitchListener();
            if (sdkSwitchListener != null) {
                if (value.equals("true")) {
                    // 打开开关
                    logger.debug("mopub开关为开");
                    sdkSwitchListener.mopubSwitch("1");
                    Activity activity = PluginManager.getInstance().getActivity();
                    if (activity != null)
                        initMopubSDK(activity);
                } else {
                    logger.debug("mopub开关为关");
                    sdkSwitchListener.mopubSwitch("0");
                    if (KarmaSDK.getInstance().getMopubInitCB() != null) {
                        KarmaSDK.getInstance().getMopubInitCB().onInitResult("-1");
                        JsonObject initEvent = new JsonObject();
                        initEvent.addProperty("sdkver", GameHelp.getSDKVersion());
                        initEvent.addProperty("result", "-1");
                        Activity cur = PluginManager.getInstance().getActivity();
                        if (cur != null)
                            GameUtils.uploadSDKInnerEvent(cur, "reward_video_mopub_init", "460010", "mopubVideoAD", initEvent.toString());
                    }
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * Looks up the ad implementation class by name and calls its static initMopub(Activity) on the
     * UI thread. When GameUtils.getClazz yields null, nothing happens.
     */
    public static void initMopubSDK(final Activity curActivity) {
        if (curActivity != null)
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<?> clazz = GameUtils.getClazz("com.jaltevia.ad.imply.Mopub");
                        if (clazz != null) {
                            // getMethod throws NoSuchMethodException rather than returning null
                            // when the method is missing. That exception, and anything the invoked
                            // method throws, is logged by the catch below.
                            Method method = clazz.getMethod("initMopub", new Class[]{Activity.class});
                            if (method != null) {
                                // The null receiver works because initMopub is called as a static
                                // method; if it were an instance method, invoke would throw here.
                                method.invoke(null, new Object[]{curActivity});
                            }
                        }
                    } catch (Exception e) {
                        logger.error("occur exception: " + e);
                    }
                }
            });
    }

    /**
     * 邮箱注册
     */
    public static void register(String email, String code) {
        // Sends only the email and code as JSON through connectServiceByVerse and reports through
        // handleRegisterResponse. Unlike the login bodies above, it adds no device fields.
        logger.debug("开始账号注册");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleRegisterResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "nft-portal/sdk/api/v1/email/registry";
                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put("email", email);
                    jo.put("code", code);

                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, jo, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleRegisterResponse(response);
                } catch (JSONException e) {
                    handleRegisterResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 游客登陆
     *
     */
    public static void verseLoginGuestWithUser() {
        // Sends no body: it uses the connectServiceByVerse overload that takes only the URL and
        // the Activity. The result flows into handleVerseLoginResponse.
        logger.debug("开始游客登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleVerseLoginResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "nft-portal/sdk/api/v1/visitor/login";
                    String deviceCode = GameHelp.getDeviceCode();

                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleVerseLoginResponse(response);
                } catch (JSONException e) {
                    handleVerseLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 邮箱登录，code为6位数字时按验证码登录，否则按密码登录
     */
    public static void verseLoginWithUser(String email, String code) {
        // In the password branch a fixed suffix is appended to the input, and the MD5 hex of the
        // result is sent under the same code key. Example: 123456 goes raw to the code endpoint,
        // while 12345 or abc123 are hashed and sent to the password endpoint.
        logger.debug("开始账号验证码登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleVerseLoginResponse(null);
                        return;
                    }
                    String mUrl = "";
                    String baseUrl = GameHelp.getUserUrl();
                    JSONObject jo = new JSONObject();
                    jo.put("email", email);
                    // The length check runs before isNumber. A null code throws
                    // NullPointerException, which the JSONException catch does not cover, so no
                    // callback follows.
                    if (code.length() == 6 && isNumber(code)) {
                        mUrl = baseUrl + "nft-portal/sdk/api/v1/email/login";
                        jo.put("code", code);
                    } else {
                        mUrl = baseUrl + "nft-portal/sdk/api/v1/email/loginWithPwd";
                        // Changing the appended suffix changes every password hash the server
                        // receives.
                        String str = code + "PASSWORD_SALT_PLACEHOLDER";
                        // 请求数据
                        jo.put("code", MD5Util.md5Hex(str));
                    }
                    String deviceCode = GameHelp.getDeviceCode();
                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, jo, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleVerseLoginResponse(response);
                } catch (JSONException e) {
                    handleVerseLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    public static boolean isNumber(String str) {
        // 判断字符串是否全部为数字的正则表达式
        String regex = "[0-9]+";
        // String.matches must match the whole string, so this is true only for one or more ASCII
        // digits. 0042 gives true; an empty string, 12a or -1 give false.
        if (str.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 子账号登录
     */
    public static void verseLoginWithMinor(String username, String password) {
        // The minor-account password is sent as given, without the suffix-and-MD5 step of the
        // email password login.
        logger.debug("开始子账号验证码登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleVerseLoginResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "nft-portal/sdk/api/v1/minor/user/login";
                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put("username", username);
                    jo.put("password", password);
                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, jo, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleVerseLoginResponse(response);
                } catch (JSONException e) {
                    handleVerseLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 邮箱绑定
     */
    public static void verseBindWithUser(String email, String code) {
        // Unlike the other verse requests, this one sends the saved session along. tokenHead and
        // token are read from SharedPreferences, where a successful verse login or registration
        // wrote them. They are joined with no separator and passed to ConnectionNet.
        logger.debug("开始邮箱绑定");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleVerseBindResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "nft-portal/sdk/api/v1/email/bind";

                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put("email", email);
                    jo.put("code", code);
                    String token = GameUtils.getValuefromSP(PluginManager.getInstance().getActivity(), "token");
                    String tokenHead = GameUtils.getValuefromSP(PluginManager.getInstance().getActivity(), "tokenHead");
                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, jo, tokenHead + token, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleVerseBindResponse(response);
                } catch (JSONException e) {
                    handleVerseBindResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 二维码登录
     */
    public static void verseLoginWithQrCode(String code) {
        // The QR code is sent with the current time in milliseconds as a decimal string. The
        // result is handled like any other verse login, so a success stores a full session.
        logger.debug("开始二维码登录");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleVerseLoginResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "nft-portal/sdk/api/v1/qrcode/login";
                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put("code", code);
                    long time = System.currentTimeMillis();
                    jo.put("timestamp", time + "");
                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, jo, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleVerseLoginResponse(response);
                } catch (JSONException e) {
                    handleVerseLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * 获取验证码
     */
    public static void sendCode(String email, int sceneType){
        // Asks the server to email a verification code; sceneType is sent unchanged as a JSON
        // number, and the result goes to handleGetCodeResponse.
        logger.debug("获取验证码");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if(curActivity==null){
                        handleGetCodeResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "nft-portal/sdk/api/v1/email/code";

                    String deviceCode = GameHelp.getDeviceCode();
                    // 请求数据
                    JSONObject jo = new JSONObject();
                    jo.put("email", email);
                    jo.put("sceneType", sceneType);

                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, jo, curActivity);
                    if(response!=null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug(String.valueOf(response));
                    handleGetCodeResponse(response);
                } catch (JSONException e) {
                    handleGetCodeResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /***
     * 处理获取验证码接口返回的结果
     */
    public static void handleGetCodeResponse(JSONObject response){
        // Stores nothing: the raw data string goes to verseCodeSuccess, and failures follow the
        // usual status, inner code and 400 rules.
        if(response!=null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if(status==200){
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int code = jbMsg.optInt(Params.CONSTVALUE[213],0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214],"");
                    String data = jbMsg.optString(Params.CONSTVALUE[157],"");
                    if(code==200){
                        CallbackHisoka.getInstance().verseCodeSuccess(data);
                    } else {
                        CallbackHisoka.getInstance().verseCodeFail(code,_msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verseCodeFail(status,msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verseCodeFail(status,msg);
            }
        } else {
            CallbackHisoka.getInstance().verseCodeFail(400, Params.CONSTVALUE[24]);
        }
    }

    /**
     * 处理获取短码的返回
     */
    public static void handleGetShortCodeResponse(JSONObject response) {
        // A successful response must carry a non-empty code; expire is optional and passed on as
        // an empty string when missing. An empty code fails with the inner code, which is 200 at
        // that point.
        if (response != null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (status == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String data = jbMsg.optString(Params.CONSTVALUE[157], "");
                    if (code == 200) {
                        JSONObject jbData = new JSONObject(data);
                        String _code = jbData.optString("code", "");
                        String expire = jbData.optString("expire", "");
                        if (_code.equals("")) {
                            CallbackHisoka.getInstance().getShortCodeFail(code, _msg);
                            return;
                        } else {
                            CallbackHisoka.getInstance().getShortCodeSucess(_code, expire);
                        }
                    } else {
                        CallbackHisoka.getInstance().getShortCodeFail(code, _msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().getShortCodeFail(status, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().getShortCodeFail(status, msg);
            }
        } else {
            CallbackHisoka.getInstance().getShortCodeFail(400, Params.CONSTVALUE[24]);
        }
    }

    /**
     * 处理短码登录的返回
     */
    public static void handleVerifyShortCodeResponse(JSONObject response, String code) {
        // Success needs a non-empty token; cpInfo defaults to empty. Every callback also carries
        // the code the caller tried. The returned token is passed to the game but not saved here.
        if (response != null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (status == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int _code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String data = jbMsg.optString(Params.CONSTVALUE[157], "");
                    if (_code == 200) {
                        JSONObject jbData = new JSONObject(data);
                        String token = jbData.optString("token", "");
                        String cpInfo = jbData.optString("cpInfo", "");
                        if (token.equals("")) {
                            CallbackHisoka.getInstance().verifyShortCodeFail(_code, code, _msg);
                            return;
                        } else {
                            CallbackHisoka.getInstance().verifyShortCodeSucess(token, code, cpInfo);
                        }
                    } else {
                        CallbackHisoka.getInstance().verifyShortCodeFail(_code, code, _msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().verifyShortCodeFail(status, code, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().verifyShortCodeFail(status, code, msg);
            }
        } else {
            CallbackHisoka.getInstance().verifyShortCodeFail(400, code, Params.CONSTVALUE[24]);
        }
    }

    /**
     * slg游客登陆
     *
     */
    public static void slgLoginGuestWithUser() {
        // Guest login against the bd-portal path with no request body. Results go to
        // handleSlgLoginResponse, not the verse handler.
        logger.debug("slg start device login...");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleSlgLoginResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "bd-portal/sdk/api/v1/visitor/login";
                    String deviceCode = GameHelp.getDeviceCode();

                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug("slg start device login result: " + response);
                    handleSlgLoginResponse(response);
                } catch (JSONException e) {
                    handleSlgLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * slg token登陆
     *
     */
    public static void slgLoginWithToken(final String token) {
        // The token is passed to the three-argument connectServiceByVerse overload as its String
        // argument rather than in a JSON body.
        logger.debug("slg start token login");
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity curActivity = PluginManager.getInstance().getActivity();
                    if (curActivity == null) {
                        handleSlgLoginResponse(null);
                        return;
                    }
                    String baseUrl = GameHelp.getUserUrl();
                    String mUrl = baseUrl + "bd-portal/sdk/api/v1/token/login";
                    String deviceCode = GameHelp.getDeviceCode();

                    // 连接网络读取数据
                    JSONObject response = ConnectionNet.connectServiceByVerse(mUrl, token, curActivity);
                    if (response != null)
                        response.put(Params.CONSTVALUE[13], deviceCode);
                    logger.debug("slg start token login result: " + response);
                    handleSlgLoginResponse(response);
                } catch (JSONException e) {
                    handleSlgLoginResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    /**
     * slg登录接口返回的结果
     */
    public static void handleSlgLoginResponse(JSONObject response) {
        // Saves the token and cpToken, writes TokenStorage and starts initGooglePriceList before
        // checking for an empty token, so an empty token still overwrites the saved values. On
        // success it reports the raw data and then applies abtestInfo through handleSwitchInfo,
        // defaulting to an empty array.
        if (response != null) {
            int status = response.optInt(Params.CONSTVALUE[26]);
            String msg = response.optString(Params.CONSTVALUE[27]);
            if (status == 200) {
                try {
                    JSONObject jbMsg = new JSONObject(msg);
                    int code = jbMsg.optInt(Params.CONSTVALUE[213], 0);
                    String _msg = jbMsg.optString(Params.CONSTVALUE[214], "");
                    String data = jbMsg.optString(Params.CONSTVALUE[157], "");
                    if (code == 200) {
                        JSONObject jbData = new JSONObject(data);

                        String token = jbData.optString("token", "");
                        // The value saved as cpToken is taken from the sign field here, not from a
                        // cpToken field as in the verse handlers.
                        String cpToken = jbData.optString("sign", "");

                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "cpToken" + Params.CONSTVALUE[4] + cpToken);
                        GameUtils.setValueforSP(PluginManager.getInstance().getActivity(), "token" + Params.CONSTVALUE[4] + token);

                        TokenStorage.put(PluginManager.getInstance().getActivity(), token);
                        KarmaUtils.initGooglePriceList();

                        if (token.equals("")) {
                            CallbackHisoka.getInstance().slgLoginFail(code, _msg);
                            return;
                        }

                        CallbackHisoka.getInstance().slgLoginSuccess(data);
                        String abtestInfo = jbData.optString("abtestInfo", "[]");
                        handleSwitchInfo(abtestInfo);
                    } else {
                        CallbackHisoka.getInstance().slgLoginFail(code, _msg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().slgLoginFail(status, msg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().slgLoginFail(status, msg);
            }
        } else {
            // A null response, from a missing Activity or a JSON error while preparing the
            // request, becomes slgLoginFail(400, ...) with the fixed message from the constant
            // table.
            CallbackHisoka.getInstance().slgLoginFail(400, Params.CONSTVALUE[24]);
        }
    }

}
