/*
 * Robolectric tests of the game shell started through an AppStart.Session: the calls the README
 * lists, the restart that relaunches the launcher and kills the process, and muting during a
 * ringing call. NativeCenter and ScreenAdaptation keep statics for the whole process, so each test
 * first resets them by reflection to behave like a fresh start.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.android.android.NativeCenter;
import com.android.android.ScreenAdaptation;
import com.jaltevia.notification.NotificationPublisher;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The README's start and the shell's own jobs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void freshProcess() {
        // Statics the program keeps per process; each test is a new start.
        UnityPlayer.clearMessages();
        // Without these resets, an instance or margin left by an earlier test would remain for the
        // rest of the JVM.
        ReflectionHelpers.setStaticField(NativeCenter.class, "Instance", null);
        ReflectionHelpers.setStaticField(ScreenAdaptation.class, "isInit", false);
        ReflectionHelpers.setStaticField(ScreenAdaptation.class, "screenTopMargin", 0);
    }

    @Test
    public void readmeLinesGiveWhatTheJobsSay() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SDKInit");
            session.call("SDKLogin");
            List<String> replies = UnityPlayer.getMessages();
            // Printing the replies on failure shows every message the calls produced.
            assertTrue(replies.toString(), replies.contains("SDKManager On37SDKInitSuccess 初始化成功"));
            assertTrue(replies.toString(), replies.stream().anyMatch(
                    line -> line.startsWith("SDKManager On37SDKLoginSuccess {") && line.contains("\"token\"")));

            assertEquals("android", session.call("SDKOS"));

            // Of the arguments, only the text "See you" is checked, through the Intent saved in
            // the next scheduled alarm's PendingIntent.
            session.call("SDKLocalPush 7 60 \"Hello\" \"See you\" 4");
            AlarmManager alarms = (AlarmManager) session.activity().getSystemService(Context.ALARM_SERVICE);
            Intent push = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals("See you", push.getStringExtra(NotificationPublisher.NOTIFICATION_TEXT));

            session.call("ShowToast hi");
            assertEquals("hi", ShadowToast.getTextOfLatestToast());

            // call returns its result as a string, so the margin is compared with "0".
            assertEquals("0", session.call("NativeCenter.getScreenTopMargin"));
        }
    }

    @Test
    public void restartRelaunchesTheLauncherAndKillsTheProcess() throws Exception {
        try (AppStart.Session session = new AppStart.Session()) {
            session.call("SdkRestartApp");

            Intent launch = shadowOf(session.activity()).getNextStartedActivity();
            assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
            // Masking checks only the NEW_TASK and CLEAR_TASK bits, so other flags on the launch
            // Intent don't fail the test.
            int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            assertEquals(flags, launch.getFlags() & flags);
            // The old activity is finishing, and Robolectric records a kill of this process's own
            // pid.
            assertTrue(session.activity().isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    @Test
    public void ringingCallMutesTheGameOnlyWhileTheActivityLives() throws Exception {
        // The permission is granted before the session starts its activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone;
        UnityPlayer player;
        try (AppStart.Session session = new AppStart.Session()) {
            phone = session.activity().getSystemService(TelephonyManager.class);
            // The player and its masterAudioMuted flag are read by reflection, because the test
            // uses no accessor for them.
            player = ReflectionHelpers.getField(session.activity(), "mUnityPlayer");
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
            assertTrue(ReflectionHelpers.<Boolean>getField(player, "masterAudioMuted"));
            // The call state returns to idle before the session closes.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
        // After the session has closed, a new ringing call must leave the player unmuted, so call
        // state has no effect once the activity is gone.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(ReflectionHelpers.<Boolean>getField(player, "masterAudioMuted"));
    }
}
