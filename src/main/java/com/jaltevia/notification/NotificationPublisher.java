/*
 * Receives the broadcast that NotificationAlarm schedules and posts the local notification it
 * describes. onReceive drops the broadcast when the main activity is in the foreground or the
 * notification service is missing. Otherwise buildNotification checks the id, type, title and text
 * extras and hands them to LocalPushNewService to build the Notification. A missing extra or any
 * exception ends in a log line and no notification.
 */
package com.jaltevia.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltevia.core.LocalPushNewService;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.system.ActivityLifecycleListener;

public class NotificationPublisher extends BroadcastReceiver {
    private static final ILogger logger = LogFactory.getLogger();

    /**
     * Extra keys shared with NotificationAlarm, which fills them when scheduling.
     */
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION_TYPE = "notification-type";
    public static String NOTIFICATION_TITLE = "notification-title";
    public static String NOTIFICATION_TEXT = "notification-text";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            logger.debug("start to notify notification.");

            // The foreground check runs first, so a notification that comes due while the main
            // activity is open is dropped, not deferred.
            if (ActivityLifecycleListener.isMainActivityOnForeground()) {
                logger.debug("main activity is on foreground, don't need to show notification.");
                return;
            }

            // get a handle to NotificationManager for posting notifications
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                logger.warn("notification manager not exist.");
                return;
            }

            // we deliver the notification
            int id = intent.getIntExtra(NOTIFICATION_ID, -1);
            if (id == -1) {
                logger.warn("notification id not exist.");
                return;
            }

            Notification notification = buildNotification(context, intent);
            if (notification == null) {
                logger.warn("notification not exist.");
                return;
            }

            // Posting with the same id replaces any notification already shown under that id.
            notificationManager.notify(id, notification);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    private Notification buildNotification(Context context, Intent intent) {
        // The id is read and checked again here so this method stands on its own. The type arrives
        // as a string, e.g. "2" for type 2.
        int id = intent.getIntExtra(NOTIFICATION_ID, -1);
        if (id == -1) {
            logger.warn("notification id not exist.");
            return null;
        }

        String type = intent.getStringExtra(NOTIFICATION_TYPE);
        if (type == null) {
            logger.warn("notification type not exist.");
            return null;
        }

        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        if (title == null) {
            logger.warn("notification title not exist.");
            return null;
        }

        String text = intent.getStringExtra(NOTIFICATION_TEXT);
        if (text == null) {
            logger.warn("notification text not exist.");
            return null;
        }

        logger.debug("will schedule notification with id: %s, title: %s, text: %s", id, title, text);
        return LocalPushNewService.buildNotification(context, id, type, title, text);
    }
}
