/*
 * Drives the Karma-side bridge commands through AppStart.Session. Each call takes one command
 * line, a name followed by space-separated arguments with quotes around any argument that has
 * spaces, and returns the command's text answer. Messages sent back to the game build up in
 * UnityPlayer's message list. Every test gets a fresh session in startApp and closes it in
 * stopApp. Any process-wide device state that a test changes is put back in a finally block, so no
 * test depends on another having run first.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.JniInterface;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.cs.BaseCSClass;
import com.jaltevia.cs.CSSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Karma SDK's jobs through the bridge, called as the game's C# calls them: those that need no
 * Params, and for the others what their own code does before it meets the empty Params.
 */
@RunWith(RobolectricTestRunner.class)
public class KarmaBridgeTest {

    private AppStart.Session session;

    @Before
    public void startApp() throws Exception {
        // The message list is reached through UnityPlayer statically rather than through the
        // session, so it is emptied here; otherwise messages from an earlier test would show up in
        // the share and invite assertions.
        UnityPlayer.clearMessages();
        session = new AppStart.Session();
    }

    @After
    public void stopApp() {
        session.close();
    }

    @Test
    public void deviceInformationComesFromAndroidAndTheManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The default locale is saved before being replaced with fr_CA so the finally block can
        // restore it; SDKCountry and SDKLanguage then answer its two parts, "CA" and "fr".
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fr", "CA"));
        ShadowBuild.setModel("Pixel Test");
        // ANDROID_ID is written into Robolectric's secure settings so GetAndroidId has a known
        // value to return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // A connected Wi-Fi network is made the active network, which GetNetWork reports as
        // "wifi".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        // the launch id GameApplication stores once the advertising id is known
        KarmaSDK.getInstance().getLaunchBean().setLaunchId("launch-id-1");
        // The locale and the launch id are both process-wide, so they are reset in finally even
        // when an assertion fails; otherwise they would leak into later tests.
        try {
            assertEquals("10020", session.call("SDKAppId"));
            assertEquals("1", session.call("GetCpId"));
            assertEquals("1", session.call("SDKChannelId"));
            assertEquals("android", session.call("SDKOS"));
            // The OS version is compared with Build.VERSION.RELEASE of the running Robolectric
            // SDK, not with a fixed string, so the check holds at any SDK level the runner picks.
            assertEquals(Build.VERSION.RELEASE, session.call("SDKOSVersion"));
            assertEquals("2.82.3", session.call("SDKVersion"));
            assertEquals("wifi", session.call("GetNetWork"));
            assertEquals("CA", session.call("SDKCountry"));
            assertEquals("fr", session.call("SDKLanguage"));
            assertEquals("a1b2c3d4", session.call("GetAndroidId"));
            assertEquals("Pixel Test", session.call("SDKModel"));
            // GetGpsAdid and SDKDeviceId both answer the launch id set above, not the Android id.
            assertEquals("launch-id-1", session.call("GetGpsAdid"));
            assertEquals("launch-id-1", session.call("SDKDeviceId"));
        } finally {
            Locale.setDefault(locale);
            KarmaSDK.getInstance().getLaunchBean().setLaunchId("");
        }
    }

    @Test
    public void goMarketOpensTheStoreApp() throws Exception {
        session.call("GoMarket com.global.fzslg");

        Intent market = shadowOf(session.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.global.fzslg", market.getDataString());
    }

    @Test
    public void goMarketOpensTheWebPageWhenNoStoreAppAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, Robolectric throws instead of starting an intent that nothing
        // resolves. The market intent therefore fails, and only the https store page can start,
        // because it is registered below as handled by a browser.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.global.fzslg"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        session.call("GoMarket com.global.fzslg");

        Intent started = shadowOf(session.activity()).getNextStartedActivity();
        // Only the data string is compared: the fallback is recognised by its https URL, whichever
        // component answers it.
        assertEquals(web.getDataString(), started.getDataString());
    }

    @Test
    public void systemShareStartsTheSheetAndReportsItsResult() throws Exception {
        // The second quoted argument becomes EXTRA_TEXT of the ACTION_SEND intent that the chooser
        // wraps as EXTRA_INTENT; the first is not checked here.
        session.call("SDKShowSysShare \"Invite\" \"Join my alliance\"");

        ShadowActivity.IntentForResult sheet = shadowOf(session.activity()).getNextStartedActivityForResult();
        // The chooser is started for a result under UnityPlayerActivity.SHARECODE, and
        // receiveResult below answers that same intent, so the result returns under this code.
        assertEquals(UnityPlayerActivity.SHARECODE, sheet.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sheet.intent.getAction());
        Intent send = sheet.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join my alliance", send.getStringExtra(Intent.EXTRA_TEXT));

        // Messages produced by the call are dropped so the assertion below sees only what the
        // share result produced.
        UnityPlayer.clearMessages();
        shadowOf(session.activity()).receiveResult(sheet.intent, Activity.RESULT_OK, null);
        // settle runs any work posted while the result was handled, before the message list is
        // read.
        session.settle();
        // The success message carries an empty argument, which is why a space sits before the
        // closing bracket.
        assertEquals("[SDKManager OnSystemShareSuccess ]", UnityPlayer.getMessages().toString());
    }

    @Test
    public void inviteCodeThatIsNotSevenToTenLettersOrDigitsIsRejectedBeforeAnyRequest() throws Exception {
        // "abc12" has only five characters and "ab-12345" contains a hyphen, so each breaks the
        // seven-to-ten letters-or-digits rule and gets its own failure message with code 638.
        session.call("SDKReportInviteInfo abc12");
        session.call("SDKReportInviteInfo ab-12345");

        assertEquals("[SDKManager OnReportInviteCodeFailed {\"code\":638}, SDKManager OnReportInviteCodeFailed {\"code\":638}]",
                UnityPlayer.getMessages().toString());
    }

    @Test
    public void appStartSurvivesTheStandInLibraryAndKarmaInitStopsWithoutCrashing() throws Exception {
        // GameApplication's static block, run by CustomGameApplication's start, loaded the library
        assertFalse(JniInterface.getInstance().init());

        // Karma's init stops where Game has no implementation (Params is empty); the activity runs on
        session.call("SDKInit");

        // The only thing checked after SDKInit returns is that the activity is not finishing.
        assertFalse(session.activity().isFinishing());
    }

    /** A customer-service plugin, loaded by name as CSSDK loads them; it keeps what each screen gets. */
    public static class RecordingHelpShift extends BaseCSClass {
        /**
         * Every show method appends its DataBean in call order, so the test can count screens and
         * inspect each bean.
         */
        final List<DataBean> shown = new ArrayList<>();

        @Override
        public void showConversation(Activity activity, DataBean dataBean) {
            shown.add(dataBean);
        }

        @Override
        public void showAllFaqs(Activity activity, DataBean dataBean) {
            shown.add(dataBean);
        }

        @Override
        public void showFaqSection(Activity activity, int sectionId, DataBean dataBean) {
            shown.add(dataBean);
        }

        @Override
        public void showSingleFaq(Activity activity, String faqId, DataBean dataBean) {
            shown.add(dataBean);
        }
    }

    @Test
    public void customerServiceScreensGetThePlayersVipLevel() throws Exception {
        RecordingHelpShift plugin = new RecordingHelpShift();
        // CSSDK's static implementationList is replaced by a mutable one-element list holding the
        // recorder, so every screen request reaches it; finally nulls it again so later tests do
        // not see the recorder.
        ReflectionHelpers.setStaticField(CSSDK.class, "implementationList", new ArrayList<>(List.of(plugin)));
        try {
            // The player line has eight space-separated fields, and the fifth, "7", must arrive as
            // the VIP level; ShowSingleFaq appends a FAQ id after them.
            String player = "u1 r1 30 Knight 7 1700000000 s9 99";
            session.call("ShowAllFaqs " + player);
            session.call("ShowSingleFaq " + player + " 121");
            session.call("ShowCSFaqSection " + player);
            session.call("ShowConversation " + player);

            // Four calls must give four recorded beans, one per screen.
            assertEquals(4, plugin.shown.size());
            for (DataBean data : plugin.shown) {
                assertEquals("7", data.getVip());
                // None of the screens fills the castle level from the player fields, so it stays
                // null in every bean.
                assertNull(data.getCastleLevel());
            }
        } finally {
            ReflectionHelpers.setStaticField(CSSDK.class, "implementationList", null);
        }
    }
}
