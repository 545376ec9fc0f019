/*
 * Builds URLs from the publisher server address. serverUrl picks the property or the configured
 * value on every call, adds a trailing slash and passes the result through HostFailover.apply.
 * getUrl appends a path with its leading slash removed. Nothing is cached, so a changed property
 * or failover shows in the next URL.
 */
package com.lanrato.riversdk.url;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.net.host.dr.HostFailover;

/**
 * Makes request URLs: the publisher server's address joined with an endpoint path. The address is
 * the configuration's RiverSDK.ServerUrl, or the Java system property riversdk.server.url when it
 * is set (so a run or test can point the SDK at a server of its own).
 * Once a reserve host has taken over from it (HostFailover), that host is put in.
 */
public class UrlManager {
    public static final String SERVER_URL_KEY = "RiverSDK.ServerUrl";
    public static final String SERVER_URL_PROPERTY = "riversdk.server.url";

    private static final UrlManager INSTANCE = new UrlManager();

    public static UrlManager getInstance() {
        return INSTANCE;
    }

    private static String serverUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (StringUtils.isEmpty(url)) {
            url = CoreSdk.getInstance().getConfigData().getStringData(SERVER_URL_KEY);
        }
        // The slash is added before HostFailover.apply, so the failover always gets the address in
        // the same form.
        return HostFailover.getInstance().apply(url.endsWith(ApiEndpoints.SLASH) ? url : url + ApiEndpoints.SLASH);
    }

    /**
     * hostType names which of the publisher's hosts serves the path; every host is the one
     * configured address. A path that is already a full URL is kept.
     */
    public String getUrl(int hostType, String path) {
        // Full URLs skip both the base address and the failover.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // One leading slash is dropped so the base's slash is not doubled: base "S/" with
        // "/user/login" or with "user/login" both give "S/user/login".
        String relative = path.startsWith(ApiEndpoints.SLASH) ? path.substring(1) : path;
        return serverUrl() + relative;
    }
}
