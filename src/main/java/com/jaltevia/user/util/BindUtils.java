/*
 * Links the current account to a third-party account by sending the account's identifiers plus the
 * third-party id, name and token to the user server, then turns the reply into CallbackHisoka bind
 * results. bindThirdUser1 makes the request on a new thread and copies the third-party fields into
 * the reply so handleResponse can read the tag and id back from it. handleResponse checks an outer
 * code, then parses the reply message as JSON for an inner status; only an inner 200 counts as
 * success, after which the per-platform ids held by CallbackHisoka are updated by tag.
 */
package com.jaltevia.user.util;

import android.app.Activity;

import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.view.BaseKarmaActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindUtils {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Hands the whole bind to ThirdService rather than to bindThirdUser1.
     */
    public static void bindThirdUser(String thirdNickName, String thirdUserId, String thirdToken, String thirdPlatformTag,
                                     BaseKarmaActivity baseKarmaActivity){
        logger.debug("start bind user ...");
        ThirdService.bindThirdUser(thirdNickName, thirdUserId, thirdToken, thirdPlatformTag, baseKarmaActivity);
    }

    /**
     * 本地小账号绑定第三方的账号，即将小账号和第三方账号做连接（绑定）
     *
     * @param thirdNickName   第三方平台的别名
     * @param thirdUserId     当前登录的第三方平台的Id
     * @param thirdToken      当前登录的第三方平台的token
     * @param thirdPlatformTag 哪个平台的：Params.CONSTVALUE[131] 表示Facebook
     */
    public static void bindThirdUser1(final String thirdNickName, final String thirdUserId, final String thirdToken,
                                      final String thirdPlatformTag,
                                      BaseKarmaActivity baseKarmaActivity) {
        // Everything here, including handleResponse and the CallbackHisoka bind calls, runs on
        // this new thread, not the caller's.
        new Thread() {
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    // Without an activity none of the app or token values can be read, so it
                    // reports the generic 400 failure.
                    if (activity == null) {
                        handleResponse(null);
                        return;
                    }
                    String url = GameHelp.getUserUrl() + Params.INTERFACE[12];
                    JSONObject json = new JSONObject();
                    json.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());
                    json.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());
                    json.put(Params.CONSTVALUE[31], GameHelp.getAppId(activity));
                    json.put(Params.CONSTVALUE[45], GameHelp.getDeviceCode());
                    json.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion()); // 渠道包区域
                    json.put(Params.CONSTVALUE[56], thirdPlatformTag);  // Params.CONSTVALUE[131] 表示Facebook
                    json.put(Params.CONSTVALUE[61], thirdNickName);  // 第三方的，Facebook名字
                    json.put(Params.CONSTVALUE[60], thirdUserId);  // 第三方的UserId
                    // Sends the token SlgLoginService saved after login, tying the link to that
                    // account.
                    json.put(Params.CONSTVALUE[102], TokenStorage.get(activity));
                    json.put(Params.CONSTVALUE[59], thirdToken);    // 第三方的——Facebook的token
                    json.put(Params.CONSTVALUE[36], GameHelp.getChannelId(activity));
                    json.put(Params.CONSTVALUE[41], GameHelp.getCpId(activity));
                    JSONObject response = ConnectionNet.connectServiceByHisoka(url, json, activity);
                    // The third-party name, id and tag plus the cp and channel ids are added to
                    // the reply, since handleResponse reads them from it and not from the request.
                    response.put(Params.CONSTVALUE[61], thirdNickName);
                    response.put(Params.CONSTVALUE[60], thirdUserId);
                    response.put(Params.CONSTVALUE[56], thirdPlatformTag);
                    response.put(Params.CONSTVALUE[41], GameHelp.getCpId(activity));
                    response.put(Params.CONSTVALUE[36], GameHelp.getChannelId(activity));
                    handleResponse(response);
                } catch (Exception e) {
                    // Any exception, from a JSON put or the network call, ends in the generic
                    // failure callback.
                    handleResponse(null);
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    public static void handleResponse(JSONObject response){
        if (response != null) {
            // optInt defaults to 0, so a reply without a code is reported as a failure carrying 0.
            int code = response.optInt(Params.CONSTVALUE[26]);
            String message = response.optString(Params.CONSTVALUE[27]);
            if (code == 200) {
                try {
                    // The outer message holds the server's JSON body. Example: outer 200 with
                    // inner status 500 gives bindFail(500, inner message), while an unparsable
                    // message gives bindFail(200, raw message) from the catch.
                    JSONObject jsonObject = new JSONObject(message);
                    int statusCode = jsonObject.optInt(Params.CONSTVALUE[213], 0);
                    String statusMessage = jsonObject.optString(Params.CONSTVALUE[214], "");
                    if (statusCode == 200) {
                        String nickname = response.optString(Params.CONSTVALUE[61], "");

                        /** Facebook绑定  */
                        String bindTag = response.optString(Params.CONSTVALUE[56], "");
                        // An empty or unrecognised tag skips the id updates but still reports
                        // bindSuccess.
                        if (!bindTag.equals("")) {
                            if (bindTag.equals(Params.CONSTVALUE[131])) {
                                // facebook 账号绑定统计
                                EventBean eventBean = new EventBean("AdjustBindFacebook", "");
                                ADSDK.getInstance().trackEvent(eventBean);

                                String fbUid = response.optString(Params.CONSTVALUE[60], "");
                                // Set before the friends refresh state is initialised, which pairs
                                // the current user id with this uid.
                                CallbackHisoka.getInstance().setCurFacebookUid(fbUid);
                                Activity activity = PluginManager.getInstance().getActivity();
                                if(activity != null) {
                                    FacebookFriendsUtils.initFriendsRefreshState(activity, CallbackHisoka.getInstance().getCurUserId(), fbUid);
                                }
                                // bindTag == Params.CONSTVALUE[73]
                            } else if (bindTag.equals(Params.CONSTVALUE[73])) {
                                CallbackHisoka.getInstance().setCurGoogleUid(response.optString(Params.CONSTVALUE[60], ""));
                            }else if (bindTag.equals("GoogleSignIn")){
                                CallbackHisoka.getInstance().setCurrentGoogleSignInAccountId(response.optString(Params.CONSTVALUE[60], ""));
                            }
                        }
                        // bindSuccess receives only the nickname echoed into the reply, not the
                        // server's data.
                        CallbackHisoka.getInstance().bindSuccess(nickname);
                    } else {
                        CallbackHisoka.getInstance().bindFail(statusCode, statusMessage);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().bindFail(code, message);
                    logger.error("occur exception: " + e);
                }
            } else {
                // A non-200 outer code sends the raw message to bindFail unparsed.
                CallbackHisoka.getInstance().bindFail(code, message);
            }
        } else {
            // A null reply has no code, so it is reported as 400 with a fixed message from Params.
            CallbackHisoka.getInstance().bindFail(400, Params.CONSTVALUE[24]);
        }
    }
}
