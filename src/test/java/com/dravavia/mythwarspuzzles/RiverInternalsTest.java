/*
 * Robolectric tests of River SDK parts reached through an AppStart.Session: failover to reserve
 * hosts, the resolver with its DoH records and stored connect records, reserve host lists from
 * server JSON and from remote config, and the log upload in parts. Tests redirect the SDK through
 * system properties and seed the local server through HostEndpoints and LogUploadEndpoints.
 * Background work is checked with await, which polls a condition, through ShadowLog lines read by
 * tag, or through the server's upload records copied under each upload's lock.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.log.db.LogDatabase;
import com.lanrato.riversdk.core.model.CoreSdk;
import com.lanrato.riversdk.core.net.HttpClient;
import com.lanrato.riversdk.core.net.dns.model.IpConnectInfo;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;
import com.lanrato.riversdk.dns.RiverDns;
import com.lanrato.riversdk.log.LogRequestUtils;
import com.lanrato.riversdk.query.QueryManager;
import com.lanrato.riversdk.server.HostEndpoints;
import com.lanrato.riversdk.server.LogUploadEndpoints;
import com.lanrato.riversdk.upgrade.FirebaseRCUpgradeService;
import com.lanrato.riversdk.upgrade.ServerUpgradeService;
import com.lanrato.riversdk.url.UrlManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The River SDK's internal parts as sqSDKInit and onResume join them: reserve hosts, the resolver
 * with its connect records, and the log upload in parts.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverInternalsTest {
    /** A local address nothing listens on. */
    private static final String DEAD = "http://127.0.0.1:1/";

    @Test
    public void reserveHostTakesOverWhenServerAddressFails() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");
            // The login goes to the dead address only once the HostFailover log shows reserve
            // hosts loaded, so there is a reserve host ready to take over.
            await(() -> logged("HostFailover", "reserve hosts [HostInfo"));
            System.setProperty(UrlManager.SERVER_URL_PROPERTY, DEAD);
            UnityPlayer.clearMessages();

            session.call("SDKLogin");

            // The first message after clearing is the login reply. offlineLogin "0" shows it came
            // from a server and not from the cache.
            String reply = UnityPlayer.getMessages().get(0);
            assertTrue(reply, reply.startsWith("SDKManager On37SDKLoginSuccess ") && reply.contains("\"offlineLogin\":\"0\""));
            // getUrl now resolves against the reserve host, which is the session's own server, so
            // the failover stays in effect after the login.
            assertEquals(session.server.baseUrl() + "x", UrlManager.getInstance().getUrl(0, "x"));
        }
    }

    @Test
    public void nameUnknownToSystemResolverIsResolvedThroughDohSetting() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");
            // The .invalid top-level domain never resolves through the system resolver, so the
            // login succeeds only if the SDK resolves the name from the DoH records seeded here.
            HostEndpoints.addRecord("river-doh.invalid", "127.0.0.1");
            String named = session.server.baseUrl().replace("127.0.0.1", "river-doh.invalid");
            System.setProperty(UrlManager.SERVER_URL_PROPERTY, named);
            UnityPlayer.clearMessages();

            session.call("SDKLogin");

            assertTrue(UnityPlayer.getMessages().get(0).startsWith("SDKManager On37SDKLoginSuccess "));
            // No reserve host took over: the name itself was reached.
            assertEquals(named, UrlManager.getInstance().getUrl(0, ""));
        }
    }

    @Test
    public void connectRecordsOrderAddressesAndAreStored() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");
            String host = "river-order.invalid";
            HostEndpoints.addRecord(host, "127.0.0.2");
            HostEndpoints.addRecord(host, "127.0.0.1");
            // The first lookup returns the addresses in the order the records were added.
            assertEquals(Arrays.asList("127.0.0.2", "127.0.0.1"), ips(RiverDns.getInstance().lookup(host)));

            // 127.0.0.2 refuses the connection, 127.0.0.1 (the server) takes it.
            HttpClient.getInstance().post(session.server.baseUrl().replace("127.0.0.1", host) + "resolve", null);

            // After the post, the address that took the connection moves ahead of the one that
            // refused it.
            assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), ips(RiverDns.getInstance().lookup(host)));
            await(() -> stored(host).size() == 2);
            // stored sorts its rows, so this order is by text and says nothing about ranking; the
            // lookup above checks the ranking.
            assertEquals(Arrays.asList("127.0.0.1 1/0", "127.0.0.2 0/1"), stored(host));
        }
    }

    @Test
    public void aliasInDohAnswerKeepsTheAddresses() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");
            HostEndpoints.addRecord("river-alias.invalid", "river-target.invalid.");
            HostEndpoints.addRecord("river-alias.invalid", "127.0.0.1");
            assertEquals(Arrays.asList("127.0.0.1"), ips(RiverDns.getInstance().lookup("river-alias.invalid")));
        }
    }

    @Test
    public void reserveHostWithBadSignIsRefusedAndVersionKeyWins() throws Exception {
        // Each innerDomain sign encrypts the host followed by a key: "k" for signed.test:8080 and
        // "x" for forged.test. Checked against key "k", only the first passes.
        JSONObject domains = new JSONObject().put("domain", new JSONArray().put("plain.test"))
                .put("innerDomain", new JSONArray()
                        .put(new JSONObject().put("host", "signed.test:8080").put("sign", EncryptUtils.encrypt("signed.test:8080k")))
                        .put(new JSONObject().put("host", "forged.test").put("sign", EncryptUtils.encrypt("forged.testx"))));
        // The signed inner host comes before the plain domain entry, and the forged host is
        // dropped.
        assertEquals(Arrays.asList("signed.test:8080", "plain.test"),
                hosts(new ServerUpgradeService().upgradeFromJson(domains, "k")));

        // The remote config stub is fed through these preferences. The versioned key is
        // reserveDomain_ plus the version name with its dots removed: version 1.2.3 gives
        // reserveDomain_123.
        RuntimeEnvironment.getApplication().getSharedPreferences("stub_remote_config", Context.MODE_PRIVATE).edit()
                .putString("reserveDomain", "{\"domain\":[\"generic.test\"]}")
                .putString("reserveDomain_" + CoreSdk.getInstance().getVersionName().replace(".", ""),
                        "{\"domain\":[\"version.test\"]}")
                .commit();
        // When both keys exist, only the version's list is returned, so generic.test is absent.
        assertEquals(Arrays.asList("version.test"),
                hosts(new FirebaseRCUpgradeService().upgradeFromRemoteConfig(FirebaseRemoteConfig.getInstance(), "k")));
    }

    @Test
    public void sdkLogIsUploadedAtInit() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");

            // The log written during init goes up as a single part; the wait covers the upload
            // running in the background.
            await(() -> uploadedParts(session).equals(Arrays.asList(1)));
            // The upload must contain HttpClient's line for the createUpload post, so the log
            // carries the SDK's own request trace.
            String log = LogUploadEndpoints.uploads(session.server).values().iterator().next().bytes.toString("UTF-8");
            assertTrue(log, log.contains("HttpClient: post " + session.server.baseUrl() + "sdkInit/createUpload"));
            // After the upload succeeds, the log directory is emptied.
            await(() -> LogDatabase.getInstance().getLogDir().list().length == 0);
        }
    }

    @Test
    public void unfinishedUploadGoesOnFromServersLastPartOnResume() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            // An earlier run left its log file and sent part 1 of 2.
            LogDatabase.init(session.activity().getApplicationContext());
            File file = new File(LogDatabase.getInstance().getLogDir(), "earlier.log");
            file.getParentFile().mkdirs();
            // PART_SIZE + 100 bytes makes exactly two parts: a full first part and a second part
            // of 100 bytes.
            byte[] content = new byte[LogRequestUtils.PART_SIZE + 100];
            for (int i = 0; i < content.length; i++) {
                content[i] = (byte) (i % 251);
            }
            Files.write(file.toPath(), content);
            // The server's record already holds part 1 with the file's first PART_SIZE bytes, as
            // if the upload had stopped there.
            LogUploadEndpoints.Upload earlier = new LogUploadEndpoints.Upload();
            earlier.parts.add(1);
            earlier.bytes.write(content, 0, LogRequestUtils.PART_SIZE);
            LogUploadEndpoints.uploads(session.server).put("earlier", earlier);

            String logUrl = System.getProperty("riversdk.log.url");
            // With a dead log URL, init's automatic upload fails and the file stays; the old URL
            // is kept so it can be restored.
            System.setProperty("riversdk.log.url", DEAD + "sdkLog/");
            session.call("SDKInit");
            await(() -> logged("LogStrategy", "[InitAutoUpload] onError"));
            assertTrue(file.exists());

            System.setProperty("riversdk.log.url", logUrl);
            // Pause and resume restart the upload from the server's last part. Parts [1, 2] and
            // bytes equal to the whole file show that part 2 alone was sent and nothing was sent
            // twice.
            session.controller.pause().resume();

            await(() -> !file.exists());
            assertEquals(Arrays.asList(1, 2), earlier.parts);
            assertArrayEquals(content, earlier.bytes.toByteArray());
        }
    }

    @Test
    public void wifiOnlyUploadWaitsForWifi() throws Exception {
        // wifiOnly is a static on the endpoints, so the finally block resets it.
        LogUploadEndpoints.wifiOnly = true;
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");
            // With wifiOnly set, the upload is scheduled as the WifiUpload job, and the job must
            // not run before Wi-Fi is up.
            await(() -> logged("JobScheduler", "schedule job=WifiUpload"));
            assertFalse(logged("JobScheduler", "run job=WifiUpload"));

            Context app = RuntimeEnvironment.getApplication();
            // A connected Wi-Fi network plus the connectivity broadcast lets the job run; settle
            // comes before the wait for the uploaded part.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                            0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            session.settle();

            await(() -> uploadedParts(session).equals(Arrays.asList(1)));
        } finally {
            LogUploadEndpoints.wifiOnly = false;
        }
    }

    /**
     * Polls every 50 ms for up to 10 seconds, then asserts the condition once more. A timeout
     * therefore fails the test instead of passing silently, and a condition that turns true just
     * after the loop still passes.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String tag, String text) {
        // Substring match, so text may be only the start of a longer log message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The parts of the server's one upload, or none while it has no upload. */
    private static List<Integer> uploadedParts(AppStart.Session session) {
        List<Integer> parts = new ArrayList<>();
        for (LogUploadEndpoints.Upload upload : LogUploadEndpoints.uploads(session.server).values()) {
            // The copy is made on the upload's monitor, which guards only against writers that
            // lock the same object.
            synchronized (upload) {
                parts.addAll(upload.parts);
            }
        }
        return parts;
    }

    private static List<String> ips(List<InetAddress> addresses) {
        // Keeps the resolver's order, so tests can compare the order of addresses.
        List<String> ips = new ArrayList<>();
        for (InetAddress address : addresses) {
            ips.add(address.getHostAddress());
        }
        return ips;
    }

    private static List<String> hosts(List<HostInfo> hostInfos) {
        List<String> hosts = new ArrayList<>();
        for (HostInfo info : hostInfos) {
            hosts.add(info.getHost());
        }
        return hosts;
    }

    /** The stored connect records of host as "ip successes/failures", provider-resolved only. */
    private static List<String> stored(String host) {
        List<String> rows = new ArrayList<>();
        // All connect records are read, then filtered here by host and by connect type. Sorting
        // makes the result independent of storage order.
        for (IpConnectInfo info : QueryManager.getAllConnectInfo("")) {
            if (info.getHost().equals(host) && info.getConnectType() == RiverDns.CONNECT_TYPE_PROVIDER) {
                rows.add(info.getIp() + " " + info.getSuccessTimes() + "/" + info.getFailTimes());
            }
        }
        rows.sort(null);
        return rows;
    }
}
