/*
 * Keeps requests working when the publisher server's address cannot be reached by retrying them on
 * reserve hosts. loadReserveHosts fetches the list in the background, from the server's
 * reserve-domain endpoint or else from Remote Config. intercept retries a failed request whose
 * host and port match the server address on each reserve host in turn, and records the first that
 * answers. apply then rewrites that server address onto the winning host for later calls. apply
 * must have been called with the server address before a switch, or switchedFrom stays null and
 * nothing is rewritten.
 */
package com.lanrato.riversdk.core.net.host.dr;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.HttpResult;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.upgrade.BaseUpgradeService;
import com.lanrato.riversdk.upgrade.FirebaseRCUpgradeService;
import com.lanrato.riversdk.upgrade.ServerUpgradeService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.url.UrlManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Switching to reserve hosts when the publisher server's address fails. The reserve hosts come from
 * the server (ServerUpgradeService) or, when it gives none, from Remote Config
 * (FirebaseRCUpgradeService). As an interceptor of the SDK's okhttp client, a request to the
 * server's address that cannot be sent is tried again on each reserve host in turn; the first that
 * answers becomes the host UrlManager builds later URLs with.
 */
public class HostFailover implements Interceptor {
    private static final String TAG = "HostFailover";
    private static final HostFailover INSTANCE = new HostFailover();

    /**
     * loadReserveHosts replaces the whole list and never changes it in place, so intercept can
     * iterate it without locking. Until the fetch ends the list is empty, and failures are simply
     * rethrown.
     */
    private volatile List<HostInfo> reserveHosts = new ArrayList<HostInfo>();
    /**
     * Null until a reserve host answers; while it is null, apply returns URLs unchanged.
     */
    private volatile HostInfo activeHost;
    /**
     * The server address the active host stands in for, and the address last asked for.
     */
    private volatile String switchedFrom;
    /**
     * Set by every apply call. intercept copies it into switchedFrom on a successful switch, so
     * only the address last passed to apply is rewritten afterwards.
     */
    private volatile String lastServerUrl;

    public static HostFailover getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the reserve hosts in the background.
     */
    public void loadReserveHosts() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The server source is tried first, and an empty result falls back to Remote
                // Config.
                String secretKey = CoreSdk.getInstance().getConfigData().getStringData("SECRETKEY");
                List<HostInfo> hosts = upgrade(new ServerUpgradeService(), fetchServerDomains(), secretKey);
                if (hosts.isEmpty()) {
                    hosts = upgrade(new FirebaseRCUpgradeService(), FirebaseRemoteConfig.getInstance(), secretKey);
                }
                LogHelper.d(TAG, "reserve hosts " + hosts);
                // A single assignment to the volatile field publishes the new list whole to
                // request threads.
                reserveHosts = hosts;
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static List<HostInfo> upgrade(BaseUpgradeService service, Object source, String secretKey) {
        // An inactive service or a null source yields an empty list, so the caller can fall back
        // without a null check.
        if (!service.isActivated() || source == null) {
            return new ArrayList<HostInfo>();
        }
        return service.upgrade(source, secretKey);
    }

    /**
     * The "data" object of the server's reserve domain answer, or null when there is none.
     */
    private static JSONObject fetchServerDomains() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", CoreSdk.getInstance().getConfigData().getStringData("GAMECODE"));
        params.put("ptCode", CoreSdk.getInstance().getConfigData().getStringData("PTCODE"));
        try {
            // Uses the blocking post, which is why loadReserveHosts runs it on a background task.
            // The URL comes from the same UrlManager entry, 0, that intercept uses as the server
            // address.
            HttpResult result = HttpClient.getInstance().post(
                    UrlManager.getInstance().getUrl(0, ApiEndpoints.SDK_INIT_RESERVE_DOMAIN), params);
            JSONObject json = new JSONObject(result.getContent());
            // Only code 1 counts as success. Any other code, a missing data object, or a body that
            // is not JSON gives null, which upgrade turns into an empty list.
            return json.optInt("code") == 1 ? json.optJSONObject("data") : null;
        } catch (IOException | JSONException e) {
            LogHelper.w(TAG, e);
            return null;
        }
    }

    /**
     * The server address with the host in use put in, once a reserve host has taken over from
     * that address.
     */
    public String apply(String serverUrl) {
        // Recorded before any check, so that a later switch in intercept knows which address the
        // new host replaces.
        lastServerUrl = serverUrl;
        HostInfo host = activeHost;
        HttpUrl url = HttpUrl.parse(serverUrl);
        if (host == null || url == null || !serverUrl.equals(switchedFrom)) {
            return serverUrl;
        }
        return withHost(url, host).toString();
    }

    /**
     * A reserve host may carry a port: "h:8443" becomes host h with port 8443. A name with no
     * colon, or with several colons as in a bare IPv6 address, takes the scheme's default port
     * (443 for https). The scheme, path and query of url are kept.
     */
    private static HttpUrl withHost(HttpUrl url, HostInfo host) {
        String name = host.getHost();
        int colon = name.lastIndexOf(':');
        HttpUrl.Builder builder = url.newBuilder();
        if (colon > 0 && name.indexOf(':') == colon) {
            builder.host(name.substring(0, colon)).port(Integer.parseInt(name.substring(colon + 1)));
        } else {
            builder.host(name).port(HttpUrl.defaultPort(url.scheme()));
        }
        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            // The first attempt uses the request as given. Only an IOException, meaning no answer
            // at all, leads to failover; an HTTP error status never does.
            return chain.proceed(request);
        } catch (IOException e) {
            // Failover applies only to requests aimed at the server address's host and port. A
            // failure for any other URL is rethrown untouched.
            HttpUrl server = HttpUrl.parse(UrlManager.getInstance().getUrl(0, ""));
            if (server == null || !server.host().equals(request.url().host()) || server.port() != request.url().port()) {
                throw e;
            }
            // Hosts are tried in list order. A host that yields the same URL, such as the server's
            // own host, is skipped so the failed target is not retried.
            for (HostInfo host : reserveHosts) {
                HttpUrl url = withHost(request.url(), host);
                if (url.equals(request.url())) {
                    continue;
                }
                try {
                    // Any response, whatever its status, counts as the host answering. The retried
                    // request keeps its original method, headers and body.
                    Response response = chain.proceed(request.newBuilder().url(url).build());
                    LogHelper.i(TAG, "switched to reserve host " + host.getHost());
                    // Only a successful retry changes the switch state.
                    switchedFrom = lastServerUrl;
                    activeHost = host;
                    return response;
                } catch (IOException next) {
                    LogHelper.w(TAG, "reserve host " + host.getHost() + " failed: " + next);
                }
            }
            // When every reserve host fails, the caller sees the original exception, not the last
            // retry's.
            throw e;
        }
    }
}
