/*
 * Robolectric tests that drive the River SDK through an AppStart.Session, sending calls such as
 * SDKInit and SDKLogin and reading each reply by its callback name with RiverBridgeTest's reply
 * and json helpers. Each test breaks one thing and checks the fail or fallback reply: it stops the
 * session's local server, drops the active network, gives the server another secret key through a
 * temporary config file, or buys an unknown product. State kept in statics is reset before every
 * test, so the tests can run in any order.
 */
package com.dravavia.mythwarspuzzles;

import static com.dravavia.mythwarspuzzles.RiverBridgeTest.json;
import static com.dravavia.mythwarspuzzles.RiverBridgeTest.login;
import static com.dravavia.mythwarspuzzles.RiverBridgeTest.purchase;
import static com.dravavia.mythwarspuzzles.RiverBridgeTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.server.AccountEndpoints;
import com.lanrato.riversdk.server.GameEndpoints;
import com.lanrato.riversdk.server.RiverServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The River SDK's error paths as the game meets them: no server or no network, a server that
 * refuses the app's signature, a billing error, and the login cache that stands in offline.
 */
@RunWith(RobolectricTestRunner.class)
public class RiverErrorPathsTest {

    /**
     * Resets the statics that outlive a test: the messages UnityPlayer has recorded, the billing
     * stub's store and the settings GameEndpoints serves. Without this, one test's replies or
     * changed settings would reach the next test.
     */
    @Before
    public void freshState() {
        UnityPlayer.clearMessages();
        BillingClient.resetStoreForTest();
        GameEndpoints.resetSettings();
    }

    /** With the server gone and no network, init (nothing kept) and login (nothing cached) fail. */
    @Test
    public void offlineWithNothingKeptFails() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            // Both the server and the network go, so neither a reachable host nor a network check
            // can rescue the calls that follow.
            s.server.stop();
            ConnectivityManager connectivity = (ConnectivityManager) s.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With a null NetworkInfo, Robolectric's shadow reports that no network is active.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            s.call("SDKInit");
            // Init gives the code as bare reply text, while login wraps it in a JSON object with a
            // code field; here both carry 10001.
            assertEquals("10001", reply("On37SDKInitFail"));
            s.call("SDKLogin");
            assertEquals(10001, json(reply("On37SDKLoginFail")).get("code").getAsInt());
        }
    }

    /**
     * Once the server is unreachable, the settings kept by init and the cached login serve; with no
     * network at all, leisure mode logs in from the cache before it asks the server.
     */
    @Test
    public void unreachableServerFallsBackToKeptSettingsAndLoginCache() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            // The online login comes first, so init's settings and the login cache are written
            // while the server still answers. Its userId is what the offline login must match.
            JsonObject online = login(s);
            s.server.stop();
            // Clearing the messages makes the replies read next come from the calls made after the
            // server stopped.
            UnityPlayer.clearMessages();
            s.call("SDKInit");
            assertEquals("初始化成功", reply("On37SDKInitSuccess"));
            s.call("SDKLogin");
            JsonObject offline = json(reply("On37SDKLoginSuccess"));
            assertEquals(online.get("userId"), offline.get("userId"));
            // "1" marks a login served from the cache; the reserve-host test in RiverInternalsTest
            // expects "0" for a server login.
            assertEquals("1", offline.get("offlineLogin").getAsString());

            ConnectivityManager connectivity = (ConnectivityManager) s.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The server is still stopped and now the network is gone as well. The whole reply
            // must equal the earlier offline one, because JsonObject equality compares every
            // member.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            UnityPlayer.clearMessages();
            s.call("SDKLogin");
            assertEquals(offline, json(reply("On37SDKLoginSuccess")));
        }
    }

    /** A login cache deleted in leisure mode leaves no guest record behind. */
    @Test
    public void deletedLoginCacheLeavesNoGuestRecord() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            login(s);
            // Checking that the record exists before the delete shows the login really wrote one,
            // so the check after the delete can't pass vacuously.
            assertTrue(LoginCacheManager.INSTANCE.hasGuestLoginRecord());
            LoginCacheManager.INSTANCE.delCacheByLoginType(s.activity(), UserType.ANYNOMOUS_TYPE);
            assertFalse(LoginCacheManager.INSTANCE.hasGuestLoginRecord());
        }
    }

    /** A server holding another secret key refuses every signed request with its own code. */
    @Test
    public void badSignatureIsRefusedWithTheServersCode() throws Exception {
        // The server's default config with only SECRETKEY changed. It is written to a temp file,
        // and the riversdk.config property points to that file; the property must be set before
        // the Session opens.
        Properties config = RiverServer.readConfig(RiverServer.DEFAULT_CONFIG);
        config.setProperty("SECRETKEY", "another-secret");
        File file = File.createTempFile("river_config", ".properties");
        // The temp file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            config.store(out, null);
        }
        System.setProperty("riversdk.config", file.getPath());
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDKInit");
            // The init failure carries AccountEndpoints.BAD_SIGN as text, so the server's own code
            // reaches the game. Login's JSON carries the same code and the server's message.
            assertEquals(String.valueOf(AccountEndpoints.BAD_SIGN), reply("On37SDKInitFail"));
            s.call("SDKLogin");
            JsonObject failed = json(reply("On37SDKLoginFail"));
            assertEquals(AccountEndpoints.BAD_SIGN, failed.get("code").getAsInt());
            assertEquals("sign error", failed.get("message").getAsString());
        } finally {
            // Cleared in finally, so a failed assertion doesn't leave the other key in place for
            // later tests in the same JVM.
            System.clearProperty("riversdk.config");
        }
    }

    /** A billing error fails the purchase, with the billing-error dialog only when the settings ask. */
    @Test
    public void billingErrorShowsTheDialogWhenTheSettingsSaySo() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDKInit");
            // A product id the billing stub doesn't know makes the purchase fail with
            // DEVELOPER_ERROR.
            s.call(purchase("com.global.fzslg.nosuch", "order-x"));
            assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    json(reply("On37SDKPurchaseFail")).get("code").getAsInt());
            // With the default settings a CustomDialog is shown. It is kept and dismissed so the
            // second half can check that no newer dialog appears.
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();

            // SDKInit runs again after the change so the SDK sees the new setting before the
            // second purchase.
            GameEndpoints.setSetting("showBillingErrorDialog", "0");
            s.call("SDKInit");
            UnityPlayer.clearMessages();
            s.call(purchase("com.global.fzslg.nosuch", "order-y"));
            assertEquals(BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                    json(reply("On37SDKPurchaseFail")).get("code").getAsInt());
            // assertSame against the first dialog shows that no new dialog was created, even
            // though the purchase failed again with the same code.
            assertSame(dialog, ShadowDialog.getLatestDialog());
        }
    }
}
