/*
 * Checks local notifications scheduled by SDKLocalPush, whose arguments are an id, a delay in
 * seconds, a quoted title and text, and a channel tag. The resulting alarms are read back from
 * Robolectric's ShadowAlarmManager. Each alarm's PendingIntent carries the push id as its
 * NOTIFICATION_ID extra, and scheduledIds collects these ids to show which pushes remain after a
 * cancel. Firing an alarm and then idling the main looper lets NotificationPublisher post the
 * notification.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jaltevia.core.KarmaSDK;
import com.jaltevia.notification.NotificationAlarm;
import com.jaltevia.notification.NotificationPublisher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Local notifications (SDKLocalPush and its cancels) through NotificationAlarm and NotificationPublisher. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private AppStart.Session session;
    private ShadowAlarmManager alarms;

    @Before
    public void startApp() throws Exception {
        session = new AppStart.Session();
        // The shadow comes from the session activity's AlarmManager, so alarms scheduled through
        // that context appear here.
        alarms = shadowOf((AlarmManager) session.activity().getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void stopApp() {
        session.close();
    }

    /**
     * Ids come back in the order getScheduledAlarms lists them; -1 marks an alarm whose intent has
     * no id extra.
     */
    private List<Integer> scheduledIds() {
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1));
        }
        return ids;
    }

    @Test
    public void localPushSchedulesAnAlarmThatPostsTheNotificationOnItsChannel() throws Exception {
        long now = System.currentTimeMillis();
        // now is read before the call, so the trigger time must fall between 60,000 and 61,000 ms
        // later; the one-second band absorbs the time spent inside the call.
        session.call("SDKLocalPush 7 60 \"Castle\" \"Your troops are back\" 4");

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime - now >= 60_000 && alarm.triggerAtTime - now < 61_000);
        Intent pushed = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(7, pushed.getIntExtra(NotificationPublisher.NOTIFICATION_ID, -1));
        // The channel tag was passed as the number 4 but is carried as the string extra "4".
        assertEquals("4", pushed.getStringExtra(NotificationPublisher.NOTIFICATION_TYPE));

        // pause followed by stop moves the activity fully into the background before the alarm
        // fires.
        session.controller.pause().stop(); // the game is in the background when the alarm fires
        alarms.fireAlarm(alarm);
        // Idling the main looper delivers the broadcast queued by fireAlarm, which is what posts
        // the notification.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) session.activity().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the push id 7, and its channel id equals the tag
        // "4".
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("4", notification.getChannelId());
        assertEquals("Castle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are back", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelLocalPushCancelsOnlyItsAlarm() throws Exception {
        session.call("SDKLocalPush 7 60 \"a\" \"b\" 4");
        session.call("SDKLocalPush 8 120 \"a\" \"b\" 4");

        // Cancelling id 7 must leave the alarm for id 8 untouched.
        session.call("SDKCancelLocalPush 7");

        assertEquals(List.of(8), scheduledIds());
    }

    @Test
    public void cancelAllLocalPushCancelsEveryAlarm() throws Exception {
        for (int id = 1; id <= 5; id++) {
            // Ids 1 to 5 with delays of 60 to 300 seconds give five distinct alarms.
            session.call("SDKLocalPush " + id + " " + (id * 60) + " \"a\" \"b\" 1");
        }
        assertEquals(5, alarms.getScheduledAlarms().size());

        session.call("SDKCancelAllLocalPush");
        assertEquals(List.of(), scheduledIds());

        // nothing stale is left behind: a push scheduled afterwards can be cancelled on its own
        session.call("SDKLocalPush 2 60 \"a\" \"b\" 1");
        // After the cancel-all, ids 2 and 9 are scheduled and only 2 is cancelled, so exactly [9]
        // must remain.
        session.call("SDKLocalPush 9 60 \"a\" \"b\" 1");
        session.call("SDKCancelLocalPush 2");
        assertEquals(List.of(9), scheduledIds());
    }

    @Test
    public void aPushScheduledAgainUnderItsIdCarriesTheNewText() throws Exception {
        session.call("SDKLocalPush 7 60 \"Castle\" \"Troops are marching\" 4");
        // A second push under id 7 replaces the first alarm instead of adding another, and the
        // remaining alarm carries the newer NOTIFICATION_TEXT.
        session.call("SDKLocalPush 7 90 \"Castle\" \"Your troops are back\" 4");

        assertEquals(List.of(7), scheduledIds());
        Intent pushed = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Your troops are back", pushed.getStringExtra(NotificationPublisher.NOTIFICATION_TEXT));
    }

    @Test
    public void cancelAllLocalPushWithThreePushesForgetsEveryId() throws Exception {
        // messageIdList is a static list on NotificationAlarm shared across tests, so it is
        // cleared first; after the cancel-all it must be empty, just like the alarm list.
        List<String> recorded = ReflectionHelpers.getStaticField(NotificationAlarm.class, "messageIdList");
        recorded.clear();
        for (int id = 1; id <= 3; id++) {
            session.call("SDKLocalPush " + id + " 60 \"a\" \"b\" 1");
        }

        session.call("SDKCancelAllLocalPush");

        assertEquals(List.of(), scheduledIds());
        assertEquals(List.of(), recorded);
    }

    @Test
    public void nothingIsScheduledForANonNumericTagOrWithoutExactAlarmPermission() throws Exception {
        // A direct localPush with the non-numeric tag "castle" is tried first, then exact alarms
        // are disallowed and a valid SDKLocalPush is sent; the single empty-list check covers both
        // cases.
        KarmaSDK.getInstance().localPush(session.activity(), 4, "a", "b", 60, "castle");
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        session.call("SDKLocalPush 7 60 \"a\" \"b\" 4");

        assertEquals(List.of(), scheduledIds());
    }
}
