/*
 * Tests River SDK commands sent as the game sends them. Each is checked through SDKManager reply
 * messages gathered by UnityPlayer, or through what GameEndpoints.ROLE_REPORTS,
 * PayEndpoints.ORDERS and the started screens record. freshState clears the messages, the billing
 * store, the endpoint settings and the role reports before each test, because all of them are
 * reached statically and would otherwise carry over. The helpers chain into the common flows:
 * login runs init and login and parses the success map; accounts and answerSignIn drive a sign-in;
 * pageUrl and bridge reach the web screen and its JavaScript interface.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.webveiew.RiverWebViewActivity;
import com.lanrato.riversdk.server.GameEndpoints;
import com.lanrato.riversdk.server.PayEndpoints;
import com.lanrato.riversdk.storage.UserTypeStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * The River SDK's jobs as the game's C# calls them on UnityPlayerActivity, against the server
 * stand-in, each checked by the reply message the game gets (or what the server or screen got).
 */
@RunWith(RobolectricTestRunner.class)
public class RiverBridgeTest {

    /**
     * The product id shared by the catalogue and purchase tests; the catalogue prices it at 0.99
     * USD.
     */
    static final String GEMS60 = "com.global.fzslg.gems60";

    @Before
    public void freshState() {
        UnityPlayer.clearMessages();
        BillingClient.resetStoreForTest();
        GameEndpoints.resetSettings();
        GameEndpoints.ROLE_REPORTS.clear();
    }

    /** The text of the latest message the game got under this name, or null. */
    static String reply(String message) {
        // Messages are stored as "SDKManager <name> <text>", so the prefix includes the trailing
        // space; a name that is only the start of a longer name therefore does not match.
        String prefix = "SDKManager " + message + " ";
        String text = null;
        // The loop keeps going after a match, so the latest of several same-named messages wins,
        // as when a purchase fails twice in one test.
        for (String line : UnityPlayer.getMessages()) {
            if (line.startsWith(prefix)) {
                text = line.substring(prefix.length());
            }
        }
        return text;
    }

    static JsonObject json(String text) {
        // A missing reply fails here as an assertion instead of as a parse error.
        assertNotNull(text);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Inits and logs in the device's guest; answers the login's map. */
    static JsonObject login(AppStart.Session s) throws Exception {
        s.call("SDKInit");
        s.call("SDKLogin");
        // Only the success reply is read; if login failed, reply gives null and json fails the
        // test.
        return json(reply("On37SDKLoginSuccess"));
    }

    static String purchase(String productId, String cpOrderId) {
        // Every field is fixed except the product and the game order id; r42 is the role id the
        // server is later checked to have received, and the quoted "60 Gems" stays one argument.
        return "SDK37Purchase r42 Hero 17 s1 " + productId + " " + cpOrderId + " cp60 USD 0.99 \"60 Gems\" note";
    }

    /** The local accounts the sign-in stand-ins sign in ("" for none: a cancelled sign-in). */
    static void accounts(Context context, String facebookId, String googleId) {
        // The ids go into the "stub_accounts" preferences under facebook.id and google.id; commit
        // writes synchronously, so a sign-in started right after reads them.
        context.getSharedPreferences("stub_accounts", Context.MODE_PRIVATE).edit()
                .putString("facebook.id", facebookId).putString("facebook.name", "Finn")
                .putString("google.id", googleId).putString("google.name", "Gina").commit();
    }

    /** Answers the sign-in screen the activity started last, as the screen would on closing. */
    static void answerSignIn(AppStart.Session s, Activity activity) {
        // The first settle makes sure the sign-in screen has actually been started before it is
        // looked up; the second delivers the reply messages caused by its result.
        s.settle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        // The result is always RESULT_OK with an empty Intent, so success or cancel depends only
        // on the ids set through accounts, where an empty id acts as a cancel.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        s.settle();
    }

    /** The URL of the SDK web screen the game's activity started last. */
    static String pageUrl(AppStart.Session s) {
        // getNextStartedActivity consumes the intent, so each call reads the next started screen
        // in turn.
        Intent intent = shadowOf(s.activity()).getNextStartedActivity();
        assertEquals(RiverWebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(RiverWebViewActivity.EXTRA_URL);
    }

    @Test
    public void initAnswersSuccess() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDKInit");
            // Init answers a fixed text under On37SDKInitSuccess and sends no failure message.
            assertEquals("初始化成功", reply("On37SDKInitSuccess"));
            assertNull(reply("On37SDKInitFail"));
        }
    }

    @Test
    public void loginAnswersTheServersGuestAccount() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            JsonObject user = login(s);
            assertEquals("ANYNOMOUS_TYPE", user.get("userType").getAsString());
            assertEquals("0", user.get("offlineLogin").getAsString());
            // The token must equal the one the server holds for that uid, found through
            // s.server.users().
            assertEquals(s.server.users().byUid(user.get("userId").getAsString()).token,
                    user.get("token").getAsString());
        }
    }

    @Test
    public void userCenterOpensThePassportPageForTheAccount() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            String uid = login(s).get("userId").getAsString();
            s.call("SDK37ShowUserCenter");
            // peekNextStartedActivity reads the intent without consuming it, so pageUrl can still
            // take it; the same intent then builds the page activity.
            Intent intent = shadowOf(s.activity()).peekNextStartedActivity();
            String url = pageUrl(s);
            assertTrue(url, url.startsWith(s.server.baseUrl() + "platform/passport.html#/home?"));
            assertTrue(url, url.contains("uid=" + uid));
            RiverWebViewActivity page = Robolectric.buildActivity(RiverWebViewActivity.class, intent).setup().get();
            // The page's view callback is observed only through the log line it writes under
            // SDKWrapper37.
            assertTrue(logged("SDKWrapper37", "user center: onViewShow"));
            // Closing through the JS bridge must finish the page activity.
            bridge(page).close();
            assertTrue(page.isFinishing());
        }
    }

    static boolean logged(String tag, String start) {
        // Any message logged under the tag during this test matches if it begins with the given
        // text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    static RiverWebViewActivity.JsBridge bridge(RiverWebViewActivity page) {
        // The WebView is taken as the first child of the content view, which holds only while the
        // page sets the WebView as its content.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The interface is looked up under RiverWebViewActivity.JS_BRIDGE_NAME, the name the page
        // registers it with.
        return (RiverWebViewActivity.JsBridge) shadowOf(webView).getJavascriptInterface(RiverWebViewActivity.JS_BRIDGE_NAME);
    }

    /** Switch, bind, logout and a cancelled sign-in, from the user center page's JS bridge. */
    @Test
    public void userCenterPageSwitchesBindsAndLogsOut() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            // Both accounts are set before login, so the Facebook switch and the Google bind each
            // find an account.
            accounts(s.activity(), "fb-2002", "g-3003");
            login(s);
            s.call("SDK37ShowUserCenter");
            Intent intent = shadowOf(s.activity()).getNextStartedActivity();
            RiverWebViewActivity page = Robolectric.buildActivity(RiverWebViewActivity.class, intent).setup().get();
            RiverWebViewActivity.JsBridge js = bridge(page);

            js.switchAccount("FACEBOOK_TYPE");
            // The switch starts its sign-in from the page, so the result is answered on the page,
            // not on the game activity.
            answerSignIn(s, page);
            JsonObject switched = json(reply("On37SDKSwitchSuccess"));
            assertEquals("FACEBOOK_TYPE", switched.get("userType").getAsString());
            assertEquals("fb-2002", switched.get("loginAccount").getAsString());

            js.bindAccount("GOOGLE_TYPE");
            answerSignIn(s, page);
            JsonObject bound = json(reply("On37SDKBindSuccess"));
            // Binding keeps the userId of the switched account and sets isBindGoogle to "1".
            assertEquals(switched.get("userId"), bound.get("userId"));
            assertEquals("1", bound.get("isBindGoogle").getAsString());

            js.logout();
            s.settle();
            assertEquals("logout", reply("On37SDKLogout"));

            // With the Facebook id emptied, the same switch is cancelled and answers
            // On37SDKSwitchFail with code -1.
            accounts(s.activity(), "", "g-3003");
            js.switchAccount("FACEBOOK_TYPE");
            answerSignIn(s, page);
            assertEquals(-1, json(reply("On37SDKSwitchFail")).get("code").getAsInt());
        }
    }

    /** Each value of the role reports reaches the server under its own name. */
    @Test
    public void roleReportsReachTheServerUnderTheirNames() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            String uid = login(s).get("userId").getAsString();
            // The arguments are, in order: server code, a quoted name, role id, role name, role
            // level and VIP level, followed by a number not checked here.
            s.call("SDK37EnterServer s1 \"Server One\" r42 Hero 17 3 1700000000");
            s.call("SDK37CreateRole s2 Heroine 1");

            // Reports are kept per uid in arrival order, so index 0 is the enter-server report and
            // index 1 the role creation.
            List<GameEndpoints.RoleReport> reports = GameEndpoints.ROLE_REPORTS.get(uid);
            assertEquals(2, reports.size());
            Map<String, String> enter = reports.get(0).fields;
            assertEquals("sdkInit/enterServer", reports.get(0).path);
            assertEquals("s1", enter.get("serverCode"));
            assertEquals("r42", enter.get("roleId"));
            assertEquals("Hero", enter.get("roleName"));
            assertEquals("17", enter.get("roleLevel"));
            assertEquals("3", enter.get("vipLevel"));
            Map<String, String> create = reports.get(1).fields;
            assertEquals("create_character", reports.get(1).path);
            assertEquals("s2", create.get("serverCode"));
            assertEquals("Heroine", create.get("roleName"));
            // SDK37CreateRole passes no role id, so create_character carries none.
            assertNull(create.get("roleId"));
        }
    }

    @Test
    public void gameEventIsTracked() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDK37GameEvent tutorial_done guide step5");
            boolean tracked = false;
            // Each field is checked separately, so their order within the logged JSON does not
            // matter.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RiverDataMonitor")) {
                tracked |= item.msg.contains("\"event\":\"game_event\"") && item.msg.contains("\"name\":\"tutorial_done\"")
                        && item.msg.contains("\"type\":\"guide\"") && item.msg.contains("\"value\":\"step5\"");
            }
            assertTrue(tracked);
        }
    }

    @Test
    public void productInfoAnswersTheCatalogueOrFails() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            // The two product ids travel as one comma-joined argument.
            s.call("SDK37GetProductInfo " + GEMS60 + ",com.global.fzslg.gems300");
            JsonArray products = JsonParser.parseString(reply("On37SDKGetProductInfoSuccess")).getAsJsonArray();
            assertEquals(2, products.size());
            for (int i = 0; i < products.size(); i++) {
                JsonObject product = products.get(i).getAsJsonObject();
                // gems60 costs 0.99 and the other product 4.99; mPriceUI is that amount with a
                // dollar sign, and the field names are used exactly as the reply spells them.
                String amount = GEMS60.equals(product.get("mSku").getAsString()) ? "0.99" : "4.99";
                assertEquals(amount, product.get("mAmout").getAsString());
                assertEquals("$" + amount, product.get("mPriceUI").getAsString());
                assertEquals("USD", product.get("mPriceCurrencyCode").getAsString());
            }

            s.call("SDK37GetProductInfo com.global.fzslg.nosuch");
            // An unknown product fails the whole request, and the reply carries a message.
            assertNotNull(json(reply("On37SDKGetProductInfoFail")).get("message"));
        }
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            // No purchase was queued with queuePurchaseForTest, so the flow ends unpaid and the
            // game gets "cancel".
            s.call(purchase(GEMS60, "order-cancel"));
            assertEquals("cancel", reply("On37SDKPurchaseCancel"));
        }
    }

    /**
     * A paid purchase the server accepts succeeds and is consumed (so the same product can be
     * bought again); the server refuses the same game order twice, and a refused purchase stays
     * owned.
     */
    @Test
    public void paidPurchaseIsSubmittedAndConsumedOrRefused() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            String uid = login(s).get("userId").getAsString();
            // nanoTime makes the game order id unique, because freshState does not clear
            // PayEndpoints.ORDERS, which may hold orders from other tests.
            String order = "order-" + System.nanoTime();
            BillingClient.queuePurchaseForTest();
            s.call(purchase(GEMS60, order));
            assertEquals(GEMS60, reply("On37SDKPurchaseSuccess"));
            Map<String, String> submitted = null;
            // The submitted order is found by its cpOrderId among all recorded orders; if several
            // match, the last one wins.
            for (Map<String, String> fields : PayEndpoints.ORDERS.values()) {
                submitted = order.equals(fields.get("cpOrderId")) ? fields : submitted;
            }
            assertEquals(uid, submitted.get("uid"));
            assertEquals("r42", submitted.get("roleId"));
            assertEquals("0.99", submitted.get("tagMoney"));

            BillingClient.queuePurchaseForTest();
            s.call(purchase(GEMS60, order));
            // The second purchase reuses the same game order id, so the server refuses it with
            // PayEndpoints.DUPLICATE.
            assertEquals(PayEndpoints.DUPLICATE, json(reply("On37SDKPurchaseFail")).get("code").getAsInt());

            // Nothing is queued for this third purchase, and the refused one is still owned, so
            // the store answers ITEM_ALREADY_OWNED even though the order id is new.
            s.call(purchase(GEMS60, order + "b"));
            assertEquals(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
                    json(reply("On37SDKPurchaseFail")).get("code").getAsInt());
        }
    }

    @Test
    public void faqAndLinksOpenInTheWebScreen() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDK37ShowFAQ");
            // The FAQ opens the support page under the server base URL, and an OpenURL argument
            // reaches the web screen unchanged.
            assertTrue(pageUrl(s).startsWith(s.server.baseUrl() + "platform/support.html#/mylist?"));
            s.call("SDK37OpenURL https://example.com/news?id=7");
            assertEquals("https://example.com/news?id=7", pageUrl(s));
        }
    }

    @Test
    public void languageIsCarriedByThePages() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            // Language 4, set before the page opens, shows up as language=4 in the page URL.
            s.call("SDK37SetLocalLanguage 4");
            s.call("SDK37ShowFAQ");
            assertTrue(pageUrl(s).contains("language=4"));
        }
    }

    @Test
    public void exitGameCancelledKeepsPlaying() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDK37ExitGame");
            // ExitGame shows a CustomDialog, whose cancel button is found by resource name through
            // ResourceUtils.
            CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(ResourceUtils.getResourceId(s.activity(), "btn_cancel")).performClick();
            s.settle();
            assertFalse(dialog.isShowing());
            assertFalse(s.activity().isFinishing());
            // Cancelling hides the dialog, leaves the activity running and logs result code -1.
            assertTrue(logged("SDKWrapper37", "exit game result code: -1"));
        }
    }

    @Test
    public void buttonListAnswersTheServersButtons() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            login(s);
            s.call("SDK37QueryButtonList");
            JsonArray buttons = JsonParser.parseString(reply("On37SDKQueryButtonListSuccess")).getAsJsonArray();
            // The server's list holds three buttons, with userCenter first and bindAccount third.
            assertEquals(3, buttons.size());
            assertEquals("userCenter", buttons.get(0).getAsJsonObject().get("FUNCTION_TYPE").getAsString());
            assertEquals("bindAccount", buttons.get(2).getAsJsonObject().get("FUNCTION_TYPE").getAsString());
        }
    }

    @Test
    public void pushTokenAndAttributionIdAreReturned() throws Exception {
        // The wrapper keeps both once fetched; forget them so this install's are fetched.
        ReflectionHelpers.setField(SDKWrapper37.getInstance(), "fcmToken", null);
        ReflectionHelpers.setField(SDKWrapper37.getInstance(), "appsFlyerId", null);
        try (AppStart.Session s = new AppStart.Session()) {
            s.call("SDKInit");
            // The answers are compared with what Firebase and AppsFlyer return directly for this
            // install.
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), s.call("SDKFCMToken"));
            assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(s.activity()), s.call("GetAdjustAdid"));
        }
    }

    /** The Facebook sign-in screen's answer reaches the SDK through UnityPlayerActivity.onActivityResult. */
    @Test
    public void activityResultIsForwardedToTheSignIn() throws Exception {
        try (AppStart.Session s = new AppStart.Session()) {
            accounts(s.activity(), "fb-4004", "");
            LoginManager.getInstance().logOut(); // the Facebook token is static: none from another test
            // The saved user type makes SDKLogin go through the Facebook sign-in instead of a
            // guest login.
            UserTypeStore.getInstance().saveUserType(s.activity(), UserType.FACEBOOK_TYPE);
            s.call("SDKInit");
            while (shadowOf(s.activity()).getNextStartedActivityForResult() != null) {
                // started by init, not the sign-in
            }
            s.call("SDKLogin");
            // The sign-in result is delivered to the game activity itself, so it reaches the SDK
            // only if UnityPlayerActivity forwards it.
            answerSignIn(s, s.activity());
            JsonObject user = json(reply("On37SDKLoginSuccess"));
            assertEquals("FACEBOOK_TYPE", user.get("userType").getAsString());
            assertEquals("fb-4004", user.get("loginAccount").getAsString());
        }
    }
}
