/*
 * A stateless singleton whose one method passes the host type and path straight to UrlManager, so
 * both give identical URLs.
 */
package com.lanrato.riversdk.api;

import com.lanrato.riversdk.url.UrlManager;

/**
 * The same URL building as UrlManager, under the name the log upload uses.
 */
public class ApiFactory {
    private static final ApiFactory INSTANCE = new ApiFactory();

    public static ApiFactory getInstance() {
        return INSTANCE;
    }

    public String buildUrl(int hostType, String path) {
        return UrlManager.getInstance().getUrl(hostType, path);
    }
}
