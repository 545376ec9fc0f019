/*
 * Base for the extra resolvers that RiverDns falls back to when the system resolver cannot find a
 * name. RiverDns asks the activated ones in ascending getPriority order and stops at the first
 * that returns addresses.
 */
package com.lanrato.riversdk.dns;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * A name resolver RiverDns asks, in priority order (lowest first), after the system resolver.
 */
public abstract class DnsProvider implements Dns {

    @Override
    public abstract List<InetAddress> lookup(String hostname) throws UnknownHostException;

    public abstract int getPriority();

    public abstract String getName();

    public abstract boolean isActivated();

    /**
     * Called by a provider that resolved hostname; later connect records of the host count under
     * RiverDns.CONNECT_TYPE_PROVIDER.
     */
    protected void onResolved(String providerName, String hostname) {
        LogHelper.d(providerName, "resolved " + hostname);
        RiverDns.getInstance().markResolvedByProvider(hostname);
    }
}
