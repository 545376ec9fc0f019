/*
 * Builds log server URLs from an address chosen on every call, so a property set before a call
 * takes effect at once.
 */
package com.lanrato.riversdk.log;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.model.CoreSdk;

/**
 * The log server's address: the Java system property riversdk.log.url when it is set, else the
 * configuration's RiverSDK.LogServerUrl.
 */
public class LogServer {
    public static final String LOG_URL_KEY = "RiverSDK.LogServerUrl";
    public static final String LOG_URL_PROPERTY = "riversdk.log.url";

    /**
     * The log server's address joined with path.
     */
    public static String url(String path) {
        String url = System.getProperty(LOG_URL_PROPERTY);
        if (StringUtils.isEmpty(url)) {
            url = CoreSdk.getInstance().getConfigData().getStringData(LOG_URL_KEY);
        }
        // A slash is added only when the address lacks one, so ".../logs" and ".../logs/" both
        // give ".../logs/" followed by path.
        return (url.endsWith(ApiEndpoints.SLASH) ? url : url + ApiEndpoints.SLASH) + path;
    }
}
