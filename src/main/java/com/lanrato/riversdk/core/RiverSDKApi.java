/*
 * Holds all SDK state in one eagerly built singleton and sends each game call down one of three
 * paths. Account calls go to a lazily created login manager, server calls become signed forms sent
 * through post, and purchases use one shared BillingClient. A purchase is a chain of callbacks:
 * withBilling connects, queryProducts finds the product, launch parks the order in the pending
 * fields, handlePurchasesUpdated takes it back, and submitPurchase reports and consumes it. The
 * user center reaches the same account code through the EventBus subscription made in the
 * constructor, and its results go to the callbacks the game registered.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.callback.ApiCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsDao;
import com.lanrato.riversdk.core.constant.SdkParamKeys;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.eventbus.EventBus;
import com.lanrato.riversdk.core.eventbus.ISubscriber;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.host.dr.HostFailover;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.dns.RiverDns;
import com.lanrato.riversdk.endpoints.ApiPaths;
import com.lanrato.riversdk.global.login.manager.BaseLoginManager;
import com.lanrato.riversdk.global.login.manager.LeisureLoginManagerImpl;
import com.lanrato.riversdk.global.login.manager.LoginStateManager;
import com.lanrato.riversdk.log.LogUploadStarter;
import com.lanrato.riversdk.request.LoginRequestCallback;
import com.lanrato.riversdk.storage.UserTypeStore;
import com.lanrato.riversdk.url.UrlManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The River SDK's public face. Every answer goes to an SDKCallback with a result code (1 is
 * success) and a map that is never null; failures carry "msg" (purchase failures "errorCode" and
 * "errorMsg"). Server requests go to the configured server (UrlManager); sign-in goes through the
 * Facebook and Google SDKs, payment through Google Play Billing.
 */
public class RiverSDKApi {

    private static final String TAG = "RiverSDKApi";

    /**
     * UrlManager host types: the SDK's API host, the passport (login, user center) host and the
     * support host.
     */
    private static final int HOST_API = 0;
    private static final int HOST_PASSPORT = 1;
    private static final int HOST_SUPPORT = 2;

    /**
     * Built at class load, which also runs the constructor and its EventBus subscription.
     */
    private static final RiverSDKApi INSTANCE = new RiverSDKApi();

    /** The event the user center's page posts: params are {activity, action, UserType name}. */
    public static final String EVENT_USER_CENTER = "userCenter";

    /**
     * Built on first use by loginManager(Context) and then reused; onActivityResult forwards
     * nothing while it is still null.
     */
    private BaseLoginManager loginManager;
    /**
     * Set by the game. The user center's logout and switch report here, and while it is null their
     * results are dropped.
     */
    private SDKCallback switchAccountCallback;
    /**
     * Receives userCenterBind's result; while null that result is dropped.
     */
    private SDKCallback accountBindCallback;

    /**
     * Shared by all billing calls: created in withBilling, ended and set to null in onDestroy.
     */
    private BillingClient billingClient;
    /** The purchase waiting for the billing flow's answer: its order and its callback. */
    private Bundle pendingOrder;
    /**
     * Non-null from launch until finishPurchase, and while it is set sqSDKInAppPurchase refuses a
     * second purchase.
     */
    private SDKCallback pendingPurchaseCallback;
    /**
     * Kept because the purchase listener receives no activity, yet the error dialog and the submit
     * post need one.
     */
    private Activity pendingPurchaseActivity;

    public static RiverSDKApi getInstance() {
        return INSTANCE;
    }

    private RiverSDKApi() {
        // The subscription lasts for the singleton's life; it reports itself always active, with
        // no delay, and asks for THREAD_MAIN delivery.
        EventBus.getInstance().subscribe(EVENT_USER_CENTER, new ISubscriber<Object[]>() {
            @Override
            public boolean getActive() {
                return true;
            }

            @Override
            public long getDelay() {
                return 0;
            }

            @Override
            public void onReceive(Object[] params) {
                // The casts rely on the poster's element order. Only switch and bind read the
                // third element, so a logout event may leave it out; unknown actions are ignored.
                Activity activity = (Activity) params[0];
                String action = (String) params[1];
                if ("logout".equals(action)) {
                    userCenterLogout(activity);
                } else if ("switchAccount".equals(action)) {
                    userCenterSwitchAccount(activity, (String) params[2]);
                } else if ("bindAccount".equals(action)) {
                    userCenterBind(activity, (String) params[2]);
                }
            }
        }, EventBus.THREAD_MAIN);
    }

    /**
     * Builds the one-entry failure map; a null message becomes an empty string, so the msg value
     * is never null.
     */
    private static Map<String, String> msg(String message) {
        Map<String, String> map = new HashMap<>();
        map.put(SdkParamKeys.MSG_KEY, message == null ? "" : message);
        return map;
    }

    /**
     * Every answer passes here. A null callback drops the answer without error, and a null map is
     * swapped for a fresh empty HashMap.
     */
    private static void answer(SDKCallback callback, int code, Map<String, String> params) {
        if (callback != null) {
            callback.onResult(code, params == null ? new HashMap<String, String>() : params);
        }
    }

    /**
     * Hands a login step's answer to an SDKCallback: the account's map on success, the code and
     * "msg" otherwise.
     */
    private static ResultCallback<Map<String, String>> toSDKCallback(final SDKCallback callback) {
        return new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                answer(callback, 1, result);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // A failure must never look like success, so a status of 1 is reported as 0; any
                // other code passes through, e.g. 10001 stays 10001.
                answer(callback, statusCode == 1 ? 0 : statusCode, msg(errorMsg));
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // Errors are reported exactly like failures.
                answer(callback, statusCode == 1 ? 0 : statusCode, msg(errorMsg));
            }
        };
    }

    /**
     * The login manager of the configured mode: LeisureLoginManagerImpl when
     * RiverSDK.OpenLeisureMode is on, else BaseLoginManager. The login cache starts with it.
     */
    private synchronized BaseLoginManager loginManager(Context context) {
        // synchronized, so concurrent first calls build only one manager.
        if (loginManager == null) {
            // The cache is initialised before its leisure-mode flag is read. The manager chosen
            // then stays for the life of the process.
            LoginCacheManager.INSTANCE.initialize(context);
            loginManager = LoginCacheManager.INSTANCE.isOpenLeisureMode()
                    ? new LeisureLoginManagerImpl() : new BaseLoginManager();
        }
        return loginManager;
    }

    private static UserType savedUserType(Context context) {
        // Turns the stored type name back into a UserType; logout uses it as the account type to
        // sign out.
        return UserType.toUserType(UserTypeStore.getInstance().getSavedUserType(context));
    }

    /**
     * A form signed the way the SDK's requests are: uid, the given values, gameCode and timeStamp
     * joined with SECRETKEY. The request's own fields are added by the caller.
     */
    private static RequestEntity signedEntity(Context context, String... values) {
        DataBundle gameInfo = CoreSdk.getInstance().gameInfo();
        // uid and token come from the current login, so before login both are null, and uid then
        // enters the signature as the text "null".
        String uid = loginParam("userId");
        String gameCode = gameInfo.getStringData("GAMECODE");
        String timeStamp = TimeUtils.timeStamp();
        // The join order is uid, then the values in call order, then gameCode, timeStamp and
        // SECRETKEY. For example, sqSDKReportCreateCharacterCode joins
        // uid+serverCode+roleId+gameCode+timeStamp+key; any change of order gives a different
        // digest.
        StringBuilder joined = new StringBuilder(String.valueOf(uid));
        for (String value : values) {
            joined.append(value);
        }
        joined.append(gameCode).append(timeStamp).append(gameInfo.getStringData("SECRETKEY"));

        RequestEntity entity = new RequestEntity();
        entity.put("uid", uid);
        entity.put("token", loginParam("token"));
        entity.put("gameCode", gameCode);
        entity.put("gameId", gameInfo.getStringData("PRODUCTID"));
        entity.put("ptCode", gameInfo.getStringData("PTCODE"));
        entity.put("language", appLanguage(context));
        entity.put("timeStamp", timeStamp);
        // The secret key enters only the digest and is never put into the form itself.
        entity.put("sign", EncryptUtils.encrypt(joined.toString()));
        return entity;
    }

    private static String loginParam(String key) {
        Map<String, String> login = LoginStateManager.getInstance().getLoginParams();
        // Gives null when no login params exist, so every field drawn from them can be null.
        return login == null ? null : login.get(key);
    }

    private static String appLanguage(Context context) {
        // Reads the saved cloud settings; a null context gives a null language.
        return context == null ? null : CloudSettingsDao.load(context).getAppLanguage();
    }

    /**
     * POSTs a form to the server; the reply (or the transport error) goes to the callback on the
     * main thread.
     */
    private static void post(Activity activity, int host, String path, RequestEntity entity, ApiCallback<JSONObject> callback) {
        // The full URL is built from the host type and path, and the callback is wrapped in a
        // LoginRequestCallback marked UserType.NULL_TYPE.
        HttpClient.getInstance().request(activity, UrlManager.getInstance().getUrl(host, path), entity, false,
                new LoginRequestCallback(UserType.NULL_TYPE, callback));
    }

    // ---------------------------------------------------------------- init

    /**
     * Loads the configuration, starts the login cache, and fetches the SDK's settings from the
     * server (kept until the next init). Offline, the settings kept by an earlier init serve.
     */
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit");
        // An empty GAMECODE means the game configuration is not loaded yet, so CoreSdk is
        // initialised from the application; later calls skip this step.
        if (StringUtils.isEmpty(CoreSdk.getInstance().gameInfo().getStringData("GAMECODE"))) {
            CoreSdk.getInstance().init(activity.getApplication());
        }
        // Creating the login manager here also initialises the login cache before any login call.
        loginManager(activity);
        // DNS, the reserve hosts and the log upload are all started before the init request below
        // is sent.
        RiverDns.getInstance().init(activity);
        HostFailover.getInstance().loadReserveHosts();
        LogUploadStarter.start(activity);

        // The device id is signed as the single extra value and is also sent in the form as
        // deviceId.
        RequestEntity entity = signedEntity(activity, CoreSdk.getInstance().uniqueId());
        entity.put("deviceId", CoreSdk.getInstance().uniqueId());
        entity.put("version", CoreSdk.getInstance().getVersionName());
        post(activity, HOST_API, ApiPaths.SDK_INIT, entity, new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A result other than 1 is a refusal: its code is passed on, with 1 turned into 0
                // as in toSDKCallback.
                if (result.optInt("result") != 1) {
                    answer(callback, result.optInt("code") == 1 ? 0 : result.optInt("code"), msg(result.optString("msg")));
                    return;
                }
                JSONObject data = result.optJSONObject(SdkParamKeys.DATA_KEY);
                // A missing data or config object still saves settings, with every string field
                // null and an empty third-login list, replacing what the last init saved.
                JSONObject config = data == null ? null : data.optJSONObject(SdkParamKeys.CONFIG_KEY);
                CloudSettingsDao.save(activity, settingsOf(config == null ? new JSONObject() : config));
                answer(callback, 1, msg(result.optString("msg")));
            }

            @Override
            public void callbackError(String error) {
                // A non-null userMode shows that an earlier init saved settings. In that case the
                // offline start still answers 1 with an empty msg; otherwise it answers 10001 with
                // the transport error.
                boolean kept = CloudSettingsDao.load(activity).getUserMode() != null;
                answer(callback, kept ? 1 : 10001, msg(kept ? "" : error));
            }
        });
    }

    /**
     * Maps the config object onto RiverSDKSettings; each key gives its text, or null when absent.
     */
    private static RiverSDKSettings settingsOf(JSONObject config) {
        List<String> thirdLogins = new ArrayList<>();
        JSONArray list = config.optJSONArray(SdkParamKeys.THIRD_LOGIN_LIST_KEY);
        // The null check sits in the loop condition, so a missing list gives an empty thirdLogins.
        for (int i = 0; list != null && i < list.length(); i++) {
            thirdLogins.add(list.optString(i));
        }
        // Arguments are positional, so a new setting must go in the same place as in the
        // RiverSDKSettings constructor.
        return new RiverSDKSettings(
                opt(config, SdkParamKeys.ALLOW_CLOSE_LOGIN_VIEW_KEY),
                opt(config, SdkParamKeys.SHOW_SDK_LOGO_KEY),
                opt(config, SdkParamKeys.SHOW_BILLING_ERROR_DIALOG_KEY),
                opt(config, SdkParamKeys.OPEN_SDK_UPDATE_KEY),
                opt(config, SdkParamKeys.SHOW_NOTIFICATION_DIALOG_KEY),
                opt(config, SdkParamKeys.USER_MODE_KEY),
                opt(config, SdkParamKeys.APP_LANGUAGE_KEY),
                thirdLogins,
                opt(config, "showPreLoginView"),
                opt(config, SdkParamKeys.SHOW_WELCOME_DIALOG_KEY),
                opt(config, SdkParamKeys.PLAY_POINTS_PRODUCT_IDS_KEY),
                opt(config, SdkParamKeys.GIFT_CARD_PRODUCT_IDS_KEY),
                opt(config, SdkParamKeys.PRE_REGISTER_PRODUCT_ID_KEY),
                opt(config, SdkParamKeys.KOREAN_AGE_LEVEL_KEY),
                opt(config, SdkParamKeys.BRAND_TLD_KEY),
                opt(config, SdkParamKeys.BRAND_SLD_KEY),
                opt(config, SdkParamKeys.USER_CENTER_TAG_KEY),
                opt(config, SdkParamKeys.BLOCK_NET_REPORT_URL_PATH_LIST_KEY),
                opt(config, SdkParamKeys.ALLOW_NET_REPORT_URL_PATH_LIST_KEY),
                opt(config, SdkParamKeys.COLLECT_PP_ACTION_KEY));
    }

    private static String opt(JSONObject json, String key) {
        // has() tells an absent key (null) from a present one; optString turns numbers and
        // booleans into text, e.g. true becomes "true".
        return json.has(key) ? json.optString(key) : null;
    }

    /**
     * Only the latest callback is kept; setting null leaves the user center's logout and switch
     * results unheard.
     */
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        switchAccountCallback = callback;
    }

    /**
     * Only the latest callback is kept; setting null leaves user-center bind results unheard.
     */
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        accountBindCallback = callback;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Logs in the saved account (the device's guest account when none is saved).
     */
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");
        // The manager's answer goes through toSDKCallback, so the game sees 1 with the account
        // map, or the manager's code with msg.
        loginManager(activity).autoLogin(activity, toSDKCallback(callback));
    }

    public void sqSDKLogout(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKLogout");
        // The account type signed out is the one saved on the device; the game does not pass one.
        loginManager(activity).logout(activity, savedUserType(activity), toSDKCallback(callback));
    }

    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKBindPlatform " + userType);
        // Binding uses the same manager, so the leisure-mode choice applies to binding just as to
        // login.
        loginManager(activity).bind(activity, userType, toSDKCallback(callback));
    }

    /**
     * The user center's logout: the switch-account callback hears the next account's map with
     * "isLogout" "1".
     */
    public void userCenterLogout(Activity activity) {
        loginManager(activity).logout(activity, savedUserType(activity), toSDKCallback(new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                if (resultCode == 1) {
                    // On success the manager's map goes through processServerParams before the
                    // switch callback sees it; failures go through unchanged.
                    params = LoginStateManager.getInstance().processServerParams(params);
                }
                answer(switchAccountCallback, resultCode, params);
            }
        }));
    }

    /**
     * The user center's account switch to a login type (a UserType name): the switch-account
     * callback hears the new account's map.
     */
    public void userCenterSwitchAccount(Activity activity, String type) {
        UserType userType = UserType.toUserType(type);
        UserTypeStore.getInstance().setThirdLoginPending(activity, true);
        // An empty DataBundle carries no extra login data, and unlike logout the result is
        // forwarded unmodified.
        loginManager(activity).doLoginAction(activity, userType, new DataBundle(), toSDKCallback(new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                answer(switchAccountCallback, resultCode, params);
            }
        }));
    }

    /**
     * The user center's bind of a Facebook or Google account: the bind callback hears the
     * account's map (or the failure's code and "msg").
     */
    public void userCenterBind(Activity activity, String type) {
        loginManager(activity).bind(activity, UserType.toUserType(type), toSDKCallback(new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                // The result reaches accountBindCallback unchanged, already adapted by
                // toSDKCallback.
                answer(accountBindCallback, resultCode, params);
            }
        }));
    }

    // ---------------------------------------------------------------- pages

    /**
     * A page of the server with the player's sign-in fields, so the page knows the account.
     */
    private static String pageUrl(Context context, int host, String path) {
        // No extra values are signed, so the signature covers uid, gameCode, timeStamp and the key
        // only.
        RequestEntity entity = signedEntity(context);
        Uri.Builder query = new Uri.Builder();
        for (Map.Entry<String, String> field : entity.entrySet()) {
            // Null fields, such as uid and token before login, are left out of the query instead
            // of being sent empty.
            if (field.getValue() != null) {
                query.appendQueryParameter(field.getKey(), field.getValue());
            }
        }
        // A Uri.Builder holding only query parts renders as "?a=1&b=2", which is appended directly
        // after the path.
        return UrlManager.getInstance().getUrl(host, path) + query.build().toString();
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        // User center pages use the passport host, and the FAQ uses the support host.
        WebViewUtil.openWebView(activity, pageUrl(activity, HOST_PASSPORT, ApiPaths.passportHome), callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        WebViewUtil.openWebView(activity, pageUrl(activity, HOST_SUPPORT, ApiPaths.supportMyList), callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        // The link opens as given, with no sign-in fields added.
        WebViewUtil.openWebView(activity, url, callback);
    }

    // ---------------------------------------------------------------- reports

    private static ApiCallback<JSONObject> logReply(final String what) {
        // Report replies are only logged; the game gets no answer for them.
        return new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Logs the server's result number and msg, e.g. "create character: 1 ok".
                LogHelper.i(TAG, what + ": " + result.optInt("result") + " " + result.optString("msg"));
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, what + " failed: " + error);
            }
        };
    }

    /**
     * Reports the role entering a game server, with the Bundle's fields (serverCode, roleId,
     * roleName, roleLevel, vipLevel, ...).
     */
    public void sqSDKReportServerCode(Activity activity, Bundle params) {
        // Only serverCode and roleId enter the signature; the Bundle's other fields are sent
        // unsigned through putAll.
        RequestEntity entity = signedEntity(activity, params.getString("serverCode"), params.getString("roleId"));
        entity.putAll(RequestEntity.obtain(params));
        post(activity, HOST_API, ApiPaths.SDK_INIT_ENTER_SERVER, entity, logReply("enter server"));
    }

    public void sqSDKReportCreateCharacterCode(Activity activity, String serverCode, String roleId, String roleName) {
        // Signed with serverCode then roleId, the same order as the enter-server report.
        RequestEntity entity = signedEntity(activity, serverCode, roleId);
        entity.put("serverCode", serverCode);
        entity.put("roleId", roleId);
        entity.put("roleName", roleName);
        post(activity, HOST_API, ApiPaths.createCharacter, entity, logReply("create character"));
    }

    public void sqSDKTrackGameEvent(String eventName, String eventType, String eventValue) {
        // Passed straight to RiverDataMonitor, with no activity or signature needed.
        RiverDataMonitor.getInstance().trackGameEvent(eventName, eventType, eventValue);
    }

    // ---------------------------------------------------------------- settings, push, exit, buttons

    public void sqSDKGetFirebaseToken(Activity activity, final SDKCallback callback) {
        // The token arrives later on the task's listener. Success answers 1 with fcmToken, and any
        // failure answers 0 with msg "no token".
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("fcmToken", task.getResult());
                    answer(callback, 1, params);
                } else {
                    answer(callback, 0, msg("no token"));
                }
            }
        });
    }

    /**
     * The game's language (its own index), kept as the SDK's appLanguage, which requests and
     * pages carry.
     */
    public void sqSDKSetLocalLanguage(Activity activity, int languageId) {
        // The id is saved as decimal text, e.g. 3 as "3"; appLanguage reads it back for later
        // requests and pages.
        CloudSettingsDao.saveAppLanguage(activity, String.valueOf(languageId));
    }

    /**
     * Asks the player to confirm leaving. Exit answers 1 and the process ends; cancel answers -1.
     */
    public void sqSDKExitGame(Activity activity, final SDKCallback callback) {
        // Every text comes from a string resource by name, so a missing name makes
        // ResourceUtils.getString throw before the dialog is built.
        DialogParams params = new DialogParams();
        TitleParams title = new TitleParams();
        title.setText(ResourceUtils.getString(activity, "r1_exit_title"));
        params.setTitleParams(title);
        ContentParams content = new ContentParams();
        content.setText(ResourceUtils.getString(activity, "r1_exit_content"));
        params.setContentParams(content);
        BtnParams confirm = new BtnParams();
        confirm.setText(ResourceUtils.getString(activity, "r1_exit_confirm"));
        confirm.setAction("exit");
        params.setConfirmBtnParams(confirm);
        BtnParams cancel = new BtnParams();
        cancel.setText(ResourceUtils.getString(activity, "r1_exit_cancel"));
        cancel.setAction("close");
        params.setCancelBtnParams(cancel);

        final CustomDialog dialog = new CustomDialog(activity, params);
        // Read once, up front, so the cancel answer carries the localised cancel text.
        final String cancelMsg = ResourceUtils.getString(activity, "r1_user_cancel");
        // The dialog's own click handling runs after the answer, so "exit" still ends the process.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(callback, 1, msg("exit"));
                dialog.onClick(v);
            }
        });
        // Setting these listeners replaces the dialog's own, so CustomDialog handles the click
        // only through the explicit dialog.onClick call.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(callback, -1, msg(cancelMsg));
                dialog.onClick(v);
            }
        });
        dialog.show();
    }

    /**
     * The game buttons the server configures, answered as a JSON array under "list".
     */
    public void sqSDKGetButtonList(Activity activity, final SDKCallback callback) {
        // The request carries only the signed login fields, with no extra values.
        post(activity, HOST_API, ApiPaths.gameButtonList, signedEntity(activity), new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result.optInt("result") != 1) {
                    answer(callback, 0, msg(result.optString("msg")));
                    return;
                }
                JSONObject data = result.optJSONObject(SdkParamKeys.DATA_KEY);
                JSONArray buttons = data == null ? null : data.optJSONArray(SdkParamKeys.GAME_BUTTON_KEY);
                Map<String, String> params = new HashMap<>();
                // data and the list inside it are each optional in the reply; if either is missing
                // the answer is still 1, with "[]" under list.
                params.put("list", (buttons == null ? new JSONArray() : buttons).toString());
                answer(callback, 1, params);
            }

            @Override
            public void callbackError(String error) {
                // Transport failures use 10001, the same code init uses.
                answer(callback, 10001, msg(error));
            }
        });
    }

    // ---------------------------------------------------------------- billing

    private interface Connected {
        /**
         * Work to run once the BillingClient is connected.
         */
        void run(BillingClient client);
    }

    /**
     * Connects to Google Play Billing once; a failed connection answers with its result.
     */
    private void withBilling(Activity activity, final Connected then, final SDKCallback onError) {
        // A ready client runs the work at once. Otherwise the existing client is reused, or
        // rebuilt after onDestroy, and then connected.
        if (billingClient != null && billingClient.isReady()) {
            then.run(billingClient);
            return;
        }
        if (billingClient == null) {
            // Built with the application context; its one listener routes every purchase update to
            // handlePurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                            handlePurchasesUpdated(result, purchases);
                        }
                    })
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    then.run(billingClient);
                } else {
                    // onError receives the raw billing code. The detail query's wrapper turns 1
                    // into 0, and purchases route it through billingFailed.
                    onError.onResult(result.getResponseCode(), msg(result.getDebugMessage()));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged; the next call finds isReady false and
                // connects again.
                LogHelper.w(TAG, "billing disconnected");
            }
        });
    }

    private static String productType(int type) {
        // Only 2 selects subscriptions; any other number, 0 included, means in-app.
        return type == 2 ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    private static void queryProducts(BillingClient client, String type, List<String> productIds,
                                      ProductDetailsResponseListener listener) {
        // Every id gets the same type, so in-app and subscription ids cannot be mixed in one
        // query.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(type).build());
        }
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
    }

    /**
     * Product details of the ids (type 1 in-app, 2 subscription): a map from each product id the
     * store knows to its JSON. None known, or a billing error, answers a failure with "msg".
     */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, final int type, final ArrayList<String> productIds,
                                            final SDKCallback callback) {
        final SDKCallback failure = new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                // A billing code of 1 (USER_CANCELED) must not read as success.
                answer(callback, resultCode == 1 ? 0 : resultCode, params);
            }
        };
        withBilling(activity, new Connected() {
            @Override
            public void run(BillingClient client) {
                queryProducts(client, productType(type), productIds, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // A non-OK query passes its billing code on, e.g. BILLING_UNAVAILABLE
                            // arrives as 3 and USER_CANCELED as 0.
                            failure.onResult(result.getResponseCode(), msg(result.getDebugMessage()));
                            return;
                        }
                        // An OK answer with no products means the store knows none of the ids; the
                        // answer is then 0, with the ids listed in msg.
                        if (list == null || list.isEmpty()) {
                            failure.onResult(0, msg("no such product: " + productIds));
                            return;
                        }
                        Map<String, String> params = new HashMap<>();
                        for (ProductDetails details : list) {
                            // Keyed by product id, so ids the store does not know are simply
                            // absent from the map.
                            params.put(details.getProductId(), productJson(details));
                        }
                        answer(callback, 1, params);
                    }
                });
            }
        }, failure);
    }

    /**
     * Price fields exist only for one-time products; a subscription has no
     * OneTimePurchaseOfferDetails, so its JSON lacks price, currencyCode and priceMicros.
     */
    private static String productJson(ProductDetails details) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", details.getProductId());
            json.put("description", details.getDescription());
            json.put("title", details.getTitle());
            json.put("type", details.getProductType());
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer != null) {
                json.put("price", offer.getFormattedPrice());
                json.put("currencyCode", offer.getPriceCurrencyCode());
                // Micros are the price times one million, sent as text, e.g. 0.99 becomes
                // "990000".
                json.put("priceMicros", String.valueOf(offer.getPriceAmountMicros()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * Purchase failures use errorCode and errorMsg instead of msg. The code is a billing response
     * code, a server code or 10001, as text, and a null message becomes "".
     */
    private static Map<String, String> purchaseError(int errorCode, String errorMsg) {
        Map<String, String> params = new HashMap<>();
        params.put("errorCode", String.valueOf(errorCode));
        params.put("errorMsg", errorMsg == null ? "" : errorMsg);
        return params;
    }

    /**
     * Buys the Bundle's productId for the logged-in account: the billing flow, then the server's
     * google_play/submit with the order, then consumption. Answers 1 with "productId", -1 when
     * the player cancels, else 0 with "errorCode" and "errorMsg".
     */
    public void sqSDKInAppPurchase(final Activity activity, final Bundle order, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase " + order.getString("productId"));
        // Only one purchase may wait on the billing flow at a time. The guard holds from launch
        // until the update or a failed launch clears it, and a second caller gets DEVELOPER_ERROR
        // while the first keeps its callback.
        if (pendingPurchaseCallback != null) {
            answer(callback, 0, purchaseError(BillingClient.BillingResponseCode.DEVELOPER_ERROR, "a purchase is in progress"));
            return;
        }
        final SDKCallback failure = new SDKCallback() {
            @Override
            public void onResult(int resultCode, Map<String, String> params) {
                // Connection and query failures take the same route as billing-flow failures,
                // including the optional error dialog.
                billingFailed(activity, resultCode, params.get(SdkParamKeys.MSG_KEY), callback);
            }
        };
        withBilling(activity, new Connected() {
            @Override
            public void run(final BillingClient client) {
                // purchaseType defaults to 1, in-app, when the Bundle lacks it.
                String type = productType(order.getInt("purchaseType", 1));
                queryProducts(client, type, Collections.singletonList(order.getString("productId")),
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                                // Query errors keep their billing code, e.g. ITEM_UNAVAILABLE
                                // gives errorCode "4".
                                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    failure.onResult(result.getResponseCode(), msg(result.getDebugMessage()));
                                    return;
                                }
                                if (list == null || list.isEmpty()) {
                                    // An unknown product reports DEVELOPER_ERROR, where the detail
                                    // query reports 0.
                                    failure.onResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                                            msg("no such product: " + order.getString("productId")));
                                    return;
                                }
                                // Only the first product is bought; the query asked for a single
                                // id.
                                launch(activity, client, list.get(0), order, callback);
                            }
                        });
            }
        }, failure);
    }

    private void launch(Activity activity, BillingClient client, ProductDetails details, Bundle order, SDKCallback callback) {
        // The pending fields are set before launchBillingFlow, because once the flow starts the
        // purchase listener reads them.
        pendingOrder = order;
        pendingPurchaseCallback = callback;
        pendingPurchaseActivity = activity;
        // The purchase carries the logged-in userId as its account id and cpOrderId as its profile
        // id.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()))
                .setObfuscatedAccountId(loginParam("userId"))
                .setObfuscatedProfileId(order.getString("cpOrderId"))
                .build();
        BillingResult result = client.launchBillingFlow(activity, params);
        // launchBillingFlow returns at once and the outcome comes later through the listener. A
        // flow that cannot start clears the pending state first, so a new purchase is allowed, and
        // then reports the failure.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            finishPurchase();
            billingFailed(activity, result.getResponseCode(), result.getDebugMessage(), callback);
        }
    }

    /**
     * Clearing pendingPurchaseCallback is what lets the next sqSDKInAppPurchase through.
     */
    private void finishPurchase() {
        pendingOrder = null;
        pendingPurchaseCallback = null;
        pendingPurchaseActivity = null;
    }

    private void handlePurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Copies the pending fields to locals before finishPurchase clears them.
        final Bundle order = pendingOrder;
        final SDKCallback callback = pendingPurchaseCallback;
        final Activity activity = pendingPurchaseActivity;
        // An update with nothing pending is logged and dropped, so its purchase is neither
        // submitted nor consumed.
        if (callback == null) {
            LogHelper.w(TAG, "purchase update with no order waiting: " + result);
            return;
        }
        // Cleared before answering, so the game may start another purchase from inside the
        // callback.
        finishPurchase();
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel answers -1 without going through billingFailed, so no error dialog appears.
            answer(callback, -1, purchaseError(code, result.getDebugMessage()));
            return;
        }
        if (code != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            // Any other code, or OK with an empty list, is a failure carrying the billing code and
            // debug message.
            billingFailed(activity, code, result.getDebugMessage(), callback);
            return;
        }
        // Only the first purchase in the list is submitted.
        submitPurchase(activity, order, purchases.get(0), callback);
    }

    /**
     * A billing error: the SDK's billing-error dialog when the server's settings ask for it, and
     * the failure answer.
     */
    private void billingFailed(Activity activity, int code, String message, SDKCallback callback) {
        // The dialog needs a live activity and showBillingErrorDialog saved as "1"; any other
        // value, or null, shows nothing.
        if (activity != null && !activity.isFinishing()
                && "1".equals(CloudSettingsDao.load(activity).getShowBillingErrorDialog())) {
            DialogParams params = new DialogParams();
            TitleParams title = new TitleParams();
            title.setText(ResourceUtils.getString(activity, "r1_billing_error_title"));
            params.setTitleParams(title);
            ContentParams content = new ContentParams();
            // The message is shown raw with the code in brackets, e.g. "Item unavailable (4)"; a
            // null message reads "null (4)".
            content.setText(message + " (" + code + ")");
            params.setContentParams(content);
            BtnParams confirm = new BtnParams();
            confirm.setText(ResourceUtils.getString(activity, "r1_billing_error_confirm"));
            confirm.setAction("close");
            params.setConfirmBtnParams(confirm);
            new CustomDialog(activity, params).show();
        }
        // The failure answer is sent whether or not the dialog appeared.
        answer(callback, 0, purchaseError(code, message));
    }

    /**
     * Reports the purchase with its order to the server; once accepted the purchase is consumed
     * and the game told. A refused purchase stays unconsumed.
     */
    private void submitPurchase(final Activity activity, Bundle order, final Purchase purchase, final SDKCallback callback) {
        // productId is taken from the order Bundle rather than from the purchase, and it is what
        // the game receives on success.
        final String productId = order.getString("productId");
        // Signed with cpOrderId, productId and the purchase token, in that order.
        RequestEntity entity = signedEntity(activity, order.getString("cpOrderId"), productId, purchase.getPurchaseToken());
        // The order Bundle's own fields come first, then orderId, purchaseToken and purchaseData
        // from Google Play.
        entity.putAll(RequestEntity.obtain(order));
        entity.put("orderId", purchase.getOrderId());
        entity.put("purchaseToken", purchase.getPurchaseToken());
        entity.put("purchaseData", purchase.getOriginalJson());
        post(activity, HOST_API, ApiPaths.googlePlaySubmit, entity, new ApiCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result.optInt("result") != 1) {
                    // A refusal answers 0 with the server's code and msg as errorCode and
                    // errorMsg.
                    answer(callback, 0, purchaseError(result.optInt("code"), result.optString("msg")));
                    return;
                }
                // Consuming lets the same product be bought again. The consume result is only
                // logged, and the game hears success either way.
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult consumed, String purchaseToken) {
                                LogHelper.i(TAG, "consume " + purchaseToken + ": " + consumed.getResponseCode());
                                Map<String, String> params = new HashMap<>();
                                params.put("productId", productId);
                                answer(callback, 1, params);
                            }
                        });
            }

            @Override
            public void callbackError(String error) {
                // A transport error answers 10001 in errorCode and leaves the purchase unconsumed.
                answer(callback, 0, purchaseError(10001, error));
            }
        });
    }

    // ---------------------------------------------------------------- lifecycle

    public void onCreate(Activity activity) {
        // Lifecycle hooks other than onResume and onDestroy only log.
        LogHelper.d(TAG, "onCreate");
    }

    public void onStart(Activity activity) {
        LogHelper.d(TAG, "onStart");
    }

    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume");
        LogUploadStarter.resume();
    }

    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause");
    }

    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop");
    }

    public void onRestart(Activity activity) {
        LogHelper.d(TAG, "onRestart");
    }

    /**
     * The billing connection ends with the game's activity.
     */
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy");
        if (billingClient != null) {
            // The field is set to null after endConnection, so the next billing call builds a
            // fresh client.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent");
    }

    /**
     * Sign-in screens' answers reach the login flow waiting for them.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results are forwarded only once a login manager exists; before any account call they are
        // dropped.
        if (loginManager != null) {
            loginManager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
