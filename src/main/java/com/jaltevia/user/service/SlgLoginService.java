/*
 * Runs one login at a time against the user server: a stored token selects token login, otherwise
 * device login. The response is parsed, its token and sign are persisted, and the outcome is
 * reported to CallbackHisoka. Network failures of a request are retried through
 * SlgLoginRequest.RetryRequest, posted on a main-looper handler after the request's delay. The
 * isRequesting flag is set on entry and cleared only in notifySuccess or notifyFail, so any login
 * call in between is dropped.
 */
package com.jaltevia.user.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.Params;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.network.HttpService;
import com.jaltevia.storage.TokenStorage;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.util.KarmaUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

public class SlgLoginService implements LoginService {

    private final ILogger logger;
    private final Activity activity;
    /**
     * Bound to the main looper, so delayed retries are sent from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean isRequesting;

    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATA = "data";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_SIGN = "sign";

    public SlgLoginService(Activity activity) {
        super();
        this.activity = activity;
        this.logger = LogFactory.getLogger();
        this.isRequesting = false;
    }

    @Override
    public void login() {
        try {
            // Returns without any callback, so only the first caller hears an outcome.
            if (isRequesting) {
                logger.debug("wait response for previous request");
                return;
            }
            isRequesting = true;
            String token = TokenStorage.get(activity);

            if (TextUtils.isEmpty(token)) {
                deviceLogin();
            } else {
                tokenLogin(token);
            }
        } catch (Exception e) {
            // A failure before any request exists passes null, which rules out a retry and reports
            // failure at once.
            processOnFailure(e, null);
        }
    }

    private void tokenLogin(String token) {
        logger.debug("start token login");
        sendRequest(SlgLoginRequest.TokenLoginRequest());
    }

    private void deviceLogin() {
        logger.debug("start device login: " + GameHelp.getDeviceCode());
        sendRequest(SlgLoginRequest.DeviceLoginRequest());
    }

    private void sendRequest(final SlgLoginRequest request) {
        HttpService.executeAsync(request, new HttpService.Callback() {
            @Override
            public void onSuccess(String response) {
                logger.debug("login success");
                processOnSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                processOnFailure(e, request);
            }
        });
    }

    private void processOnSuccess(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing code reads as -1, and any non-200 code is reported with the server's
            // message and never retried.
            int code = jsonObject.optInt(KEY_CODE, -1);
            String message = jsonObject.optString(KEY_MESSAGE, "");
            String data = jsonObject.optString(KEY_DATA, "");
            if (code != 200) {
                notifyFail(code, message);
            } else {
                // The data field is itself JSON text; if it does not parse, the catch reports 400
                // with the parse message.
                JSONObject dataObject = new JSONObject(data);
                String token = dataObject.optString(KEY_TOKEN);
                String sign = dataObject.optString(KEY_SIGN);
                saveData(token, sign);
                // The token is saved before success is reported, so the next login call takes the
                // token path.
                TokenStorage.put(activity, token);
                KarmaUtils.initGooglePriceList();
                notifySuccess(data);
                KarmaUtils.checkUnConsumeItems();
            }
        } catch (Exception e) {
            processOnFailure(e, null);
        }
    }

    private void processOnFailure(Exception e, final SlgLoginRequest request) {
        logger.error("occur exception: " + e);
        // Timeouts map to 408 and every other exception to 400; the code is used only when no
        // retry follows.
        int errorCode = e instanceof SocketTimeoutException ? 408 : 400;

        SlgLoginRequest retryRequest = buildRetryRequest(e, request);
        if (retryRequest == null) {
            logger.debug("No need to retry, invoke the callback.");
            notifyFail(errorCode, e.getLocalizedMessage());
        } else {
            // Example: a same-host retry waits 2000 ms, a first backup-host attempt 3000 ms.
            long delayMillis = retryRequest.retryDelayMillis;
            logger.debug("will trigger retry request after %s milliseconds.", delayMillis);
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    sendRequest(retryRequest);
                }
            };
            handler.postDelayed(task, delayMillis);
        }
    }

    private void notifyFail(int errorCode, String message) {
        CallbackHisoka.getInstance().slgLoginFail(errorCode, message);
        // Clearing the flag after the callback lets the next login call through.
        isRequesting = false;
    }

    private void notifySuccess(String responseContent) {
        CallbackHisoka.getInstance().slgLoginSuccess(responseContent);
        isRequesting = false;
    }

    /**
     * Any IOException qualifies, which already covers the three subclasses tested before it; JSON
     * and runtime errors never retry.
     */
    private boolean isRetryException(Exception e) {
        boolean result = false;
        result = result || (e instanceof UnknownHostException);
        result = result || (e instanceof SocketTimeoutException);
        result = result || (e instanceof SSLHandshakeException);
        result = result || (e instanceof IOException);
        return result;
    }

    private SlgLoginRequest buildRetryRequest(Exception e, final SlgLoginRequest refer) {
        if (refer == null) {
            return null;
        }
        if (!isRetryException(e)) {
            return null;
        }
        return SlgLoginRequest.RetryRequest(refer);
    }

    private void saveData(String token, String sign) {
        try {
            // Each value is stored as one string joined from a key name, a Params.CONSTVALUE entry
            // and the value; a storage exception is printed and swallowed so login still
            // completes.
            GameUtils.setValueforSP(activity, "cpToken" + Params.CONSTVALUE[4] + sign);
            GameUtils.setValueforSP(activity, "token" + Params.CONSTVALUE[4] + token);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
