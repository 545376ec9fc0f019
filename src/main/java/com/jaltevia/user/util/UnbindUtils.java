/*
 * Unbinds a third-party account from the user. unbindUser hands the work to ThirdService.
 * unbindUser1 instead posts a request on a background thread: it builds a JSON parameter object
 * from app, device, channel and token values, sends it through ConnectionNet, tags the response
 * with the service name, and passes it to handleResponse. handleResponse reads a two-level result,
 * an outer code plus a message that is itself JSON with an inner code. From that it chooses
 * between CallbackHisoka's unbind success and failure callbacks.
 */
package com.jaltevia.user.util;

import android.app.Activity;

import com.jaltevia.core.ConnectionNet;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindUtils {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Only logs, then delegates the whole unbind to ThirdService.
     */
    public static void unbindUser(String thirdServiceName,String thirdServiceUserId) {
        logger.debug("start unbind: " + thirdServiceName + ", " + thirdServiceUserId);
        ThirdService.unbindUser(thirdServiceName,thirdServiceUserId);
    }

    public static void unbindUser1(final String thirdServiceName, final String thirdServiceUserId){
        logger.debug("开始解绑");
        // The request runs on a new plain thread, so the caller is not blocked. handleResponse,
        // and every CallbackHisoka callback it makes, therefore run on that thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Activity activity = PluginManager.getInstance().getActivity();
                    // With no activity, no request is sent, and handleResponse(null) reports
                    // failure code 400.
                    if(null == activity){
                        handleResponse(null);
                        return;
                    }

                    String url = GameHelp.getUserUrl() + Params.INTERFACE[18];
                    String deviceCode = GameHelp.getDeviceCode();
                    JSONObject responseData = null;
                    JSONObject params = new JSONObject();


                    params.put(Params.CONSTVALUE[37], JniInterface.getInstance().getCId());
                    params.put(Params.CONSTVALUE[38], JniInterface.getInstance().getCSt());
                    params.put(Params.CONSTVALUE[31], GameHelp.getAppId(PluginManager.getInstance().getActivity()));
                    params.put(Params.CONSTVALUE[45], deviceCode);
                    params.put(Params.CONSTVALUE[18], GameHelp.getPublishRegion());
                    params.put(Params.CONSTVALUE[56], thirdServiceName);
                    params.put(Params.CONSTVALUE[60], thirdServiceUserId);
                    params.put(Params.CONSTVALUE[102], TokenStorage.get(PluginManager.getInstance().getActivity()));
                    params.put(Params.CONSTVALUE[41], GameHelp.getCpId(activity));
                    params.put(Params.CONSTVALUE[36], GameHelp.getChannelId(activity));

                    responseData = ConnectionNet.connectServiceByHisoka(url, params, PluginManager
                            .getInstance().getActivity());

                    // The service name is copied into the response so handleResponse can tell
                    // which cached uid to clear after a success.
                    responseData.put(Params.CONSTVALUE[56], thirdServiceName);
                    handleResponse(responseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleResponse(null);
                }
            }
        }.start();
    }

    /**
     * Success needs both the outer code and the inner code in the message JSON to be 200. For
     * example, outer 200 with an inner code of 500 and message "x" gives unbindFail(500, "x"). An
     * outer 403 gives unbindFail(403, raw message).
     */
    public static void handleResponse(JSONObject responseData){
        if (responseData != null) {
            int resultCode = responseData.optInt(Params.CONSTVALUE[26]);
            String resultMsg = responseData.optString(Params.CONSTVALUE[27]);
            if (resultCode == 200) {
                try {
                    // If the outer message is not valid JSON, the outer code and the raw message
                    // are passed to unbindFail.
                    JSONObject json = new JSONObject(resultMsg);
                    // When the inner code is missing, it defaults to 0, which counts as a failure.
                    int code = json.optInt(Params.CONSTVALUE[213], 0);
                    String errorMsg = json.optString(Params.CONSTVALUE[214], "");
                    if (code == 200) {
                        CallbackHisoka.getInstance().unbindSuccess();

                        String thirdServiceName = responseData.optString(Params.CONSTVALUE[56],"");
                        // Only a matching service name clears one of the two cached uids; any
                        // other name leaves both untouched.
                        if(thirdServiceName.equals(Params.CONSTVALUE[73])) CallbackHisoka.getInstance().setCurGoogleUid("");
                        else if(thirdServiceName.equals(Params.CONSTVALUE[131])) CallbackHisoka.getInstance().setCurFacebookUid("");

                    } else {
                        CallbackHisoka.getInstance().unbindFail(code, errorMsg);
                    }
                } catch (JSONException e) {
                    CallbackHisoka.getInstance().unbindFail(resultCode, resultMsg);
                    logger.error("occur exception: " + e);
                }
            } else {
                CallbackHisoka.getInstance().unbindFail(resultCode, resultMsg);
            }
        }else{
            // A null response gets code 400 with a fixed message.
            CallbackHisoka.getInstance().unbindFail(400, Params.CONSTVALUE[24]);
        }
    }
}
