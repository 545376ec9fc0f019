/*
 * Builds GET requests for the visitor and token login endpoints and decides how a failed one is
 * resent: once more on the same host, then once on a backup host.
 */
package com.jaltevia.user.service;

import android.text.TextUtils;

import com.jaltevia.core.GameHelp;
import com.jaltevia.log.LogFactory;
import com.jaltevia.network.DefaultHeaderProvider;
import com.jaltevia.network.HttpRequest;
import com.jaltevia.user.core.PluginManager;

public class SlgLoginRequest extends HttpRequest {

    /**
     * Counts same-host retries already used; checked against maxRetry, so with maxRetry 1 the same
     * request is resent at most once.
     */
    private int currentRetry = 0;
    private final int maxRetry = 1;
    /**
     * Delay the caller waits before resending; a fresh backup-host request keeps the 3000 default,
     * while a same-host retry drops it to 2000.
     */
    public long retryDelayMillis = 3000;

    private static final String PATH_DEVICE_LOGIN = "bd-portal/sdk/api/v1/visitor/login";
    private static final String PATH_TOKEN_LOGIN = "bd-portal/sdk/api/v1/token/login";

    private static final int ONE_SECOND = 1000;

    public SlgLoginRequest() {
        super();
    }

    public static SlgLoginRequest DeviceLoginRequest() {
        return configRequest(GameHelp.getUserUrl(), PATH_DEVICE_LOGIN);
    }

    public static SlgLoginRequest TokenLoginRequest() {
        return configRequest(GameHelp.getUserUrl(), PATH_TOKEN_LOGIN);
    }

    /**
     * Returns the request to resend, or null when retries are spent. Trace: first failure, count 0
     * < 1, so the count becomes 1 and the same object returns with 2000 ms; the second failure
     * moves to the backup host; a failure there returns null because its URL already contains the
     * backup URL.
     */
    public static SlgLoginRequest RetryRequest(SlgLoginRequest referReq) {
        if (referReq.currentRetry < referReq.maxRetry) {
            ++referReq.currentRetry;
            referReq.retryDelayMillis = 2 * ONE_SECOND;
            return referReq;
        }

        String backupURL = getBackupURL();
        if (TextUtils.isEmpty(backupURL)) {
            LogFactory.getLogger().debug("not config backup url.");
            return null;
        }

        if (referReq.getUrlString().contains(backupURL)) {
            LogFactory.getLogger().debug("current request is already use backup host, no need to retry again!");
            return null;
        }

        // The copy keeps the path and inherits the spent count, so it gets no same-host retry of
        // its own.
        SlgLoginRequest targetReq = configRequest(backupURL, referReq.path);
        targetReq.currentRetry = referReq.currentRetry;
        return targetReq;
    }

    private static SlgLoginRequest configRequest(final String baseUrl, final String path) {
        SlgLoginRequest request = new SlgLoginRequest();
        request.baseUrl = baseUrl;
        request.path = path;
        request.method = "GET";
        request.timeout = 60000;
        request.headerProvider = new DefaultHeaderProvider(PluginManager.getInstance().getActivity());
        request.enableDebug = true;
        request.responseOnMainThread = true;
        return request;
    }

    private static String getBackupURL() {
        return GameHelp.getUserUrlBackup();
    }
}
