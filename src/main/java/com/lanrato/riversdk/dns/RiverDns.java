/*
 * Resolves host names for the SDK's okhttp client and orders each host's addresses by how well
 * past connects to them went. lookup asks the system resolver and, only when that throws
 * UnknownHostException, the activated DnsProviders; it then sorts the addresses by record score.
 * As the client's EventListener, connectEnd and connectFailed update an in-memory record per host,
 * IP and connect type, and save it through QueryManager. init loads the past week's records; until
 * that load is done, every address scores 0.
 */
package com.lanrato.riversdk.dns;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.net.dns.model.IpConnectInfo;
import com.lanrato.riversdk.query.ConnectInfoStore;
import com.lanrato.riversdk.query.QueryManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * The SDK okhttp client's resolver: the system resolver first, then the DnsProviders (Google Public
 * DNS over HTTPS, at the address the RiverSDK.DnsOverHttpsUrl setting names). The addresses of a
 * host are tried in the order of their connect records (most successes over failures first); as
 * the client's EventListener it counts each connect to an IP as a success or failure and keeps the
 * counts through QueryManager.
 */
public class RiverDns extends EventListener implements Dns {
    private static final String TAG = "RiverDns";

    public static final String DOH_URL_KEY = "RiverSDK.DnsOverHttpsUrl";
    public static final String DOH_URL_PROPERTY = "riversdk.doh.url";

    /**
     * Records are kept apart by how the host was resolved, so the same IP can have separate counts
     * for system and provider resolution.
     */
    public static final int CONNECT_TYPE_SYSTEM = 0;
    public static final int CONNECT_TYPE_PROVIDER = 1;

    /**
     * Connect records older than this are dropped.
     */
    private static final long RECORD_VALID_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private static final RiverDns INSTANCE = new RiverDns();

    /**
     * Only one provider is installed. lookup sorts a copy of the list, so this list itself is
     * never reordered.
     */
    private final List<DnsProvider> providers = new ArrayList<DnsProvider>(
            Arrays.<DnsProvider>asList(new GooglePublicDns()));
    /**
     * Hosts whose current addresses came from a provider. A concurrent set is used because lookup
     * and connect events run on okhttp's threads.
     */
    private final Set<String> providerHosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Keyed by key(host, ip, connectType). lookup reads it concurrently, while record() also locks
     * it so that two connects cannot lose an update to the counts.
     */
    private final Map<String, IpConnectInfo> records = new ConcurrentHashMap<String, IpConnectInfo>();

    public static RiverDns getInstance() {
        return INSTANCE;
    }

    /**
     * The DNS-over-HTTPS address: the Java system property riversdk.doh.url when set, else the
     * configuration's RiverSDK.DnsOverHttpsUrl.
     */
    public static String dohUrl() {
        // An empty or unset property falls through to the configuration value.
        String url = System.getProperty(DOH_URL_PROPERTY);
        if (StringUtils.isEmpty(url)) {
            url = CoreSdk.getInstance().getConfigData().getStringData(DOH_URL_KEY);
        }
        return url;
    }

    /**
     * Opens the connect record store, drops expired records and loads the others.
     */
    public void init(Context context) {
        // The application context is passed so the store never holds on to an activity.
        QueryManager.init(context.getApplicationContext());
        // For example, called at time T, validSince is T minus 604,800,000 ms (7 × 24 × 60 × 60 ×
        // 1000, seven days); older records are deleted and not loaded. Loading runs in the
        // background, so lookups made right after init may see no records yet.
        final String validSince = ConnectInfoStore.formatTime(System.currentTimeMillis() - RECORD_VALID_MILLIS);
        QueryManager.clearExpiredConnectInfoAsync(validSince);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (IpConnectInfo info : QueryManager.getAllConnectInfo(validSince)) {
                    records.put(key(info.getHost(), info.getIp(), info.getConnectType()), info);
                }
            }
        });
    }

    void markResolvedByProvider(String hostname) {
        providerHosts.add(hostname);
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        List<InetAddress> addresses;
        try {
            // A successful system lookup clears any provider mark, so the host's connects count
            // under CONNECT_TYPE_SYSTEM again.
            addresses = new ArrayList<InetAddress>(Dns.SYSTEM.lookup(hostname));
            providerHosts.remove(hostname);
        } catch (UnknownHostException e) {
            LogHelper.d(TAG, "system lookup of " + hostname + " failed, trying the providers");
            addresses = new ArrayList<InetAddress>();
            // The providers are re-sorted by ascending priority on each failed lookup. A
            // provider's own UnknownHostException propagates out of lookup and ends the loop.
            List<DnsProvider> sorted = new ArrayList<DnsProvider>(providers);
            Collections.sort(sorted, new Comparator<DnsProvider>() {
                @Override
                public int compare(DnsProvider a, DnsProvider b) {
                    return Integer.compare(a.getPriority(), b.getPriority());
                }
            });
            for (DnsProvider provider : sorted) {
                if (provider.isActivated()) {
                    addresses.addAll(provider.lookup(hostname));
                    // The first activated provider that returns any addresses ends the search, and
                    // later providers are not asked.
                    if (!addresses.isEmpty()) {
                        break;
                    }
                }
            }
            if (addresses.isEmpty()) {
                // With no addresses from any provider, okhttp sees the system resolver's own
                // exception.
                throw e;
            }
        }
        // The connect type is read after resolution, since a provider's onResolved may have just
        // marked the host.
        final int connectType = connectType(hostname);
        Collections.sort(addresses, new Comparator<InetAddress>() {
            @Override
            public int compare(InetAddress a, InetAddress b) {
                // Comparing b before a gives a descending score. For example, IPs scoring 3, -1
                // and 0 come back as 3, 0, -1, and okhttp tries them in that order.
                // Collections.sort is stable, so unrecorded addresses keep the resolver's order.
                return Integer.compare(score(hostname, b, connectType), score(hostname, a, connectType));
            }
        });
        return addresses;
    }

    private int score(String hostname, InetAddress address, int connectType) {
        IpConnectInfo info = records.get(key(hostname, address.getHostAddress(), connectType));
        // The score is successes minus failures, or 0 when there is no record. For example, 5
        // successes and 2 failures give 3.
        return info == null ? 0 : info.getSuccessTimes() - info.getFailTimes();
    }

    private int connectType(String hostname) {
        return providerHosts.contains(hostname) ? CONNECT_TYPE_PROVIDER : CONNECT_TYPE_SYSTEM;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // A finished connect counts as a success for the IP it reached.
        record(call.request().url().host(), inetSocketAddress, true);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
                              IOException ioe) {
        record(call.request().url().host(), inetSocketAddress, false);
    }

    private void record(String host, InetSocketAddress socketAddress, boolean success) {
        // An unresolved socket address has no IP to record, so it is skipped.
        if (socketAddress.getAddress() == null) {
            return;
        }
        String ip = socketAddress.getAddress().getHostAddress();
        int connectType = connectType(host);
        // A fresh record is built and swapped in instead of changing the stored one. The object
        // handed to QueryManager is therefore not altered by later connects.
        IpConnectInfo updated = new IpConnectInfo(host, ip, connectType);
        // The lock makes the read, add and put one step. Without it, two connects finishing
        // together could each add one to the same old count, and one of the additions would be
        // lost.
        synchronized (records) {
            IpConnectInfo info = records.get(key(host, ip, connectType));
            if (info != null) {
                updated.setSuccessTimes(info.getSuccessTimes());
                updated.setFailTimes(info.getFailTimes());
            }
            if (success) {
                updated.setSuccessTimes(updated.getSuccessTimes() + 1);
            } else {
                updated.setFailTimes(updated.getFailTimes() + 1);
            }
            records.put(key(host, ip, connectType), updated);
        }
        // Saved outside the lock and asynchronously, so the store may lag behind the in-memory
        // counts.
        QueryManager.insertIpConnectInfoAsync(updated);
    }

    private static String key(String host, String ip, int connectType) {
        return host + "|" + ip + "|" + connectType;
    }
}
