/*
 * Holds one reserve host as a name, optionally followed by ":port", which HostFailover.withHost
 * splits to rewrite a request's host and port.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * One reserve host the SDK may switch to when its usual host fails.
 */
public class HostInfo {
    private final String host;

    public HostInfo(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "HostInfo{host=" + host + "}";
    }
}
