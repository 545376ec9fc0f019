/*
 * Manages the signed-in user's links to third-party accounts (list, bind, unbind and switch)
 * against four server paths under GameHelp.getUserUrl(). Each public call starts a new thread,
 * sends the token from TokenStorage, and passes the reply through handleResponse, which turns it
 * into a Failure or a Success. Results go to CallbackHisoka, except the list query, which calls
 * the listener stored by queryBindList on the UI thread. The static bindLists cache is shared by
 * all of these calls and is written back through ThirdServiceDataManager after each change; unbind
 * reloads it from there first.
 */
package com.jaltevia.user.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.callback.QueryBindListCB;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.LogHelper;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.view.BaseKarmaActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdService {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * The paths have no leading slash and are appended directly to the user URL, so that URL has
     * to end with one.
     */
    private static final String ListPath = "bd-portal/api/v1/account/third/list";
    private static final String BindPath = "bd-portal/api/v1/account/third/bind";
    private static final String UnbindPath = "bd-portal/api/v1/account/third/unbind";
    private static final String SwitchPath = "bd-portal/api/v1/account/third/switch";

    /**
     * handleResponse sets exactly one of failure and success and leaves the other null; callers
     * branch on which one is non-null.
     */
    public static class Response {
        static class Failure {
            int code;
            String message;

            Failure(int code, String message) {
                this.code = code;
                this.message = message;
            }
        }

        /**
         * data holds the raw "data" field as text. Depending on the endpoint, callers parse it as
         * one account, an account array or a token object.
         */
        static class Success {
            String data;

            Success(String data) {
                this.data = data;
            }
        }

        public Failure failure;
        public Success success;
    }

    /**
     * Request body for bind, unbind and switch. The field names here differ from the keys toMap
     * writes; for example, userId goes out as thirdUid.
     */
    public static class RequestParameter {
        String nickName;
        String userId;
        String platformTag;
        String token;

        /**
         * Copies name, uid and type from a cached account and leaves token null. Because org.json
         * drops a key when put is given a null value, unbind bodies carry no thirdToken.
         */
        static RequestParameter Create(ThirdAccount account) {
            RequestParameter parameter = new RequestParameter();
            parameter.nickName = account.thirdAccountName;
            parameter.userId = account.thirdUid;
            parameter.platformTag = account.thirdAccountType;
            return parameter;
        }

        /**
         * Gson uses the Java field names, so this output does not match the body produced by
         * toMap.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        /**
         * Null fields are left out of the result, since put with a null value removes the key. Any
         * exception is logged, and whatever was built so far is returned.
         */
        JSONObject toMap() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("thirdAccountName", nickName);
                jsonObject.put("thirdUid", userId);
                jsonObject.put("thirdAccountType", platformTag);
                jsonObject.put("thirdToken", token);
            } catch (Exception e) {
                LogHelper.out("ThirdServiceRequestParameter", e.toString());
            }
            return jsonObject;
        }
    }

    /**
     * Compared case-sensitively with thirdAccountType from the server to choose which
     * CallbackHisoka uid to set or clear. Other types only change the cache.
     */
    private static final String GooglePlayService = "Google";
    private static final String GoogleSignInService = "GoogleSignIn";
    private static final String FacebookService = "Facebook";

    /**
     * Replaced by startQuery, appended to by onBindSuccess, reloaded by unbind and trimmed by
     * onUnbindSuccess, and saved after each change.
     */
    private static ArrayList<ThirdAccount> bindLists = new ArrayList<>();
    /**
     * Only the latest listener is kept. If queryBindList is called again before the first reply
     * arrives, both replies go to the second listener.
     */
    private static QueryBindListCB mQueryBindListCB = null;

    /**
     * Returns at once; the request and the parsing run on a new thread.
     */
    public static void queryBindList(QueryBindListCB callback) {
        logger.debug("query bind list ...");

        mQueryBindListCB = callback;
        Thread httpThread = new Thread() {
            @Override
            public void run() {
                ThirdService.startQuery();
            }
        };
        httpThread.start();
    }

    /**
     * Uses the POST variant that sends only the token. The PluginManager activity supplies the
     * token and runs the callbacks, so it must be non-null.
     */
    private static void startQuery() {
        String httpUrl = GameHelp.getUserUrl() + ListPath;
        logger.debug("send http request: " + httpUrl);
        Activity activity = PluginManager.getInstance().getActivity();
        String token = TokenStorage.get(activity);
        logger.debug("token: ***");
        JSONObject jsonObject = ConnectionNet.connectServiceByVersePOST(httpUrl, token, activity);
        logger.debug("query list result: " + jsonObject);
        try {
            // A JSONException from parsing statusInfor lands in the catch below and is reported
            // with code 400.
            Response unboxed = handleResponse(jsonObject);

            if (unboxed.success != null) {
                logger.debug("handle query list success: " + unboxed.success.data);

                // Cleared before parsing. If Gson then fails, the in-memory cache stays empty
                // while the saved copy is untouched.
                bindLists.clear();

                Gson gson = new Gson();
                ThirdAccount[] list = gson.fromJson(unboxed.success.data, ThirdAccount[].class);
                logger.debug("list = " + Arrays.toString(list));

                Collections.addAll(bindLists, list);

                ThirdServiceDataManager.save(bindLists);

                // The Runnable serializes bindLists when it runs, not when it is posted, so it
                // reflects the cache at that moment.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mQueryBindListCB != null) {
                            String data = new Gson().toJson(bindLists);
                            mQueryBindListCB.onSuccess(data);
                        }
                    }
                });
            } else {
                logger.debug("handle query list fail: " + unboxed.failure.code + unboxed.failure.message);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mQueryBindListCB != null) {
                            mQueryBindListCB.onFailure(unboxed.failure.code, unboxed.failure.message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("occur exception: " + e);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mQueryBindListCB != null) {
                        // Any exception reaches the listener as code 400 with the exception text.
                        mQueryBindListCB.onFailure(400, e.toString());
                    }
                }
            });
        }
    }

    /**
     * Returns at once; the four values are packed into a RequestParameter on the new thread.
     */
    public static void bindThirdUser(final String thirdNickName, final String thirdUserId, final  String thirdToken, final String thirdPlatformTag, final BaseKarmaActivity activity) {
        Thread httpThread = new Thread() {
            @Override
            public void run() {
                logger.debug("start bind third user");

                RequestParameter parameter = new RequestParameter();
                parameter.nickName = thirdNickName;
                parameter.userId = thirdUserId;
                parameter.token = thirdToken;
                parameter.platformTag = thirdPlatformTag;

                bind(parameter, activity);
            }
        };
        httpThread.start();
    }

    /**
     * The success data is parsed as a single ThirdAccount. onBindSuccess runs before bindSuccess,
     * so the uid and the cache are already updated when the listener hears of it.
     */
    private static void bind(RequestParameter parameter, BaseKarmaActivity activity) {
        String httpUrl = GameHelp.getUserUrl() + BindPath;
        logger.debug("send http request: " + httpUrl);
        Activity mainActivity = PluginManager.getInstance().getActivity();
        String token = TokenStorage.get(mainActivity);
        logger.debug("token: ***");
        JSONObject body = parameter.toMap();
        logger.debug("parameter: " + body);
        JSONObject jsonObject = ConnectionNet.connectServiceByVerse(httpUrl, body, token, mainActivity);
        logger.debug("bind result: + " + jsonObject);
        try {
            Response unboxed = handleResponse(jsonObject);

            if (unboxed.failure != null) {
                logger.debug("bind fail: " + unboxed.failure.code + unboxed.failure.message);
                CallbackHisoka.getInstance().bindFail(unboxed.failure.code, unboxed.failure.message);
            } else {
                logger.debug("bind success: " + unboxed.success.data);
                ThirdAccount thirdAccount = ThirdAccount.Create(unboxed.success.data);
                logger.debug("third account: " + thirdAccount);
                onBindSuccess(thirdAccount);
                CallbackHisoka.getInstance().bindSuccess(thirdAccount.thirdAccountName);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            CallbackHisoka.getInstance().bindFail(400, e.getLocalizedMessage());
        }
    }

    /**
     * The type match is exact. For example, "Facebook" sets the Facebook uid and tracks the
     * AdjustBindFacebook event, while "facebook" is only appended to the cache. The account is
     * appended without checking for an existing entry of the same type.
     */
    private static void onBindSuccess(ThirdAccount account) {
        if (account.thirdAccountType.equals(FacebookService)) {
            CallbackHisoka.getInstance().setCurFacebookUid(account.thirdUid);

            EventBean bean = new EventBean("AdjustBindFacebook", "");
            ADSDK.getInstance().trackEvent(bean);
        } else if (account.thirdAccountType.equals(GooglePlayService)) {
            CallbackHisoka.getInstance().setCurGoogleUid(account.thirdUid);
        } else if (account.thirdAccountType.equals(GoogleSignInService)) {
            CallbackHisoka.getInstance().setCurrentGoogleSignInAccountId(account.thirdUid);
        }
        bindLists.add(account);

        ThirdServiceDataManager.save(bindLists);
    }

    public static void unbindUser(final String thirdServiceName, final String thirdUserId) {
        Thread httpThread = new Thread() {
            @Override
            public void run() {
                unbind(thirdServiceName, thirdUserId);
            }
        };
        httpThread.start();
    }

    private static void unbind(String thirdServiceName, String thirdUserId) {
        String httpUrl = GameHelp.getUserUrl() + UnbindPath;
        logger.debug("send http request: " + httpUrl);
        Activity activity = PluginManager.getInstance().getActivity();
        String token = TokenStorage.get(activity);
        logger.debug("token: ***");

        // The search below uses the saved list, which replaces the in-memory one.
        bindLists = ThirdServiceDataManager.query();

        ThirdAccount unbindAccount = null;
        // Only the first account whose type equals thirdServiceName is chosen; thirdUserId plays
        // no part in the match.
        for (int i = 0; i < bindLists.size(); i++) {
            if (bindLists.get(i).thirdAccountType.equals(thirdServiceName)) {
                unbindAccount = bindLists.get(i);
                break;
            }
        }

        if (unbindAccount == null) {
            // Reported with code -1, and no request is sent.
            CallbackHisoka.getInstance().unbindFail(-1, "not find bind info.");
            return;
        }

        // The body comes from the cached account, not from the caller's arguments.
        JSONObject body = RequestParameter.Create(unbindAccount).toMap();

        logger.debug("unbind parameter: " + body);
        JSONObject jsonObject = ConnectionNet.connectServiceByVerse(httpUrl, body, token, activity);
        logger.debug("unbind result: + " + jsonObject);
        try {
            Response unboxed = handleResponse(jsonObject);
            if (unboxed.failure != null) {
                logger.debug("unbind fail: " + unboxed.failure.code + unboxed.failure.message);
                CallbackHisoka.getInstance().unbindFail(unboxed.failure.code, unboxed.failure.message);
            } else {
                logger.debug("unbind success: " + unboxed.success.data);
                onUnbindSuccess(unbindAccount);
                CallbackHisoka.getInstance().unbindSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("occur exception: " + e);
            CallbackHisoka.getInstance().unbindFail(400, e.getLocalizedMessage());
        }
    }

    /**
     * Clears the matching uid to an empty string, then removes the account from the cache.
     */
    private static void onUnbindSuccess(ThirdAccount account) {
        if (account.thirdAccountType.equals(FacebookService)) {
            CallbackHisoka.getInstance().setCurFacebookUid("");
        } else if (account.thirdAccountType.equals(GooglePlayService)) {
            CallbackHisoka.getInstance().setCurGoogleUid("");
        } else if (account.thirdAccountType.equals(GoogleSignInService)) {
            CallbackHisoka.getInstance().setCurrentGoogleSignInAccountId("");
        }

        // ThirdAccount does not override equals, so removal matches by reference. unbindAccount
        // was taken from this same list, so it is found unless bindLists was reassigned in
        // between, in which case nothing is saved.
        if (bindLists.remove(account)) {
            logger.debug("unbind success, and delete success. remain bind list is: " + bindLists);
            ThirdServiceDataManager.save(bindLists);
        } else {
            logger.debug("unbind success, and delete fail, remain bind list is: " + bindLists);
        }
    }

    /**
     * Returns at once; the request runs on a new thread.
     */
    public static void switchUser(final String playerName, final String thirdUserId, final String thirdService, final String thirdToken, final BaseKarmaActivity activity) {
        logger.debug("switch user: " + playerName);
        Thread switchThread = new Thread() {
            @Override
            public void run() {
                ThirdService.startSwitch(playerName, thirdUserId, thirdService, thirdToken, activity);
            }
        };
        switchThread.start();
    }

    /**
     * The stored token authorizes the request, while the caller's third-party token goes in the
     * body. On success the stored token is replaced before switchSuccessV2 receives the raw data.
     */
    private static void startSwitch(final String nickName, final String userId, final String platformTag, final String token, final BaseKarmaActivity activity) {
        String httpUrl = GameHelp.getUserUrl() + SwitchPath;
        logger.debug("send http request: " + httpUrl);
        Activity mainActivity = PluginManager.getInstance().getActivity();
        String currentToken = TokenStorage.get(mainActivity);
        logger.debug("token: ***");

        RequestParameter parameter = new RequestParameter();
        parameter.userId = userId;
        parameter.nickName = nickName;
        parameter.platformTag = platformTag;
        parameter.token = token;

        JSONObject body = parameter.toMap();
        logger.debug("parameter: " + body);
        JSONObject jsonObject = ConnectionNet.connectServiceByVerse(httpUrl, body, currentToken, mainActivity);
        logger.debug("switch result: + " + jsonObject);
        try {
            Response unboxed = handleResponse(jsonObject);
            if (unboxed.failure != null) {
                logger.debug("switch user fail: " + unboxed.failure.code + ", " + unboxed.failure.message);
                CallbackHisoka.getInstance().switchFailV2(unboxed.failure.code, unboxed.failure.message);
            } else {
                logger.debug("switch user success: " + unboxed.success.data);

                updateToken(unboxed.success.data);

                CallbackHisoka.getInstance().switchSuccessV2(unboxed.success.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("occur exception: " + e);
            CallbackHisoka.getInstance().switchFailV2(400, e.getLocalizedMessage());
        }
    }

    /**
     * getString throws when the key is absent; that is logged and the old token is kept. For
     * example, {"token":""} only logs a warning, while {"token":"abc"} stores "abc".
     */
    private static void updateToken(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String token = jsonObject.getString("token");
            if (token.isEmpty()) {
                logger.warn("did not find token in response: " + data);
            } else {
                logger.info("update new token");
                TokenStorage.put(PluginManager.getInstance().getActivity(), token);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * Unwraps the reply in two levels. A statusCode other than 200 gives Failure(code, "no
     * result") without reading statusInfor; a missing statusCode reads as 0 and also fails. With
     * 200, statusInfor is parsed and its code decides: {"code":401,"message":"x"} gives
     * Failure(401, "x").
     */
    private static Response handleResponse(final JSONObject jsonObject) throws JSONException {
        Response response = new Response();

        int statusCode = jsonObject.optInt("statusCode");

        String info = jsonObject.optString("statusInfor");
        if (statusCode != 200) {
            response.failure = new Response.Failure(statusCode, "no result");
        } else {
            // Throws JSONException when statusInfor is not a JSON object; every caller catches it
            // and reports code 400.
            JSONObject newJsonObject = new JSONObject(info);

            int bizOpCode = newJsonObject.optInt("code");
            String message = newJsonObject.optString("message");
            // optString returns "" when data is absent. For a nested object or array it returns
            // the JSON text, which is why callers can parse Success.data again.
            String data = newJsonObject.optString("data");

            if (bizOpCode == 200) {
                response.success = new Response.Success(data);
            } else {
                response.failure = new Response.Failure(bizOpCode, message);
            }
        }
        return response;
    }
}
