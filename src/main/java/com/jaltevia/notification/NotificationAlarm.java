/*
 * Schedules and cancels local notifications through AlarmManager. Each numeric tag serves as both
 * the notification id and the request code of a PendingIntent that broadcasts to
 * NotificationPublisher. Each successful schedule records its tag in a static in-memory list, and
 * cancelNotification and cancelAll act only on tags found there. Alarms set before the process
 * restarted therefore cannot be cancelled through this class. On Android 12 and later,
 * scheduleNotification, cancelNotification and cancelAll first check exact-alarm permission and do
 * nothing without it. Each public method catches and logs exceptions instead of throwing.
 */
package com.jaltevia.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jaltevia.core.GameUtils;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotificationAlarm {

    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Manifest meta-data key; isAvailable treats only a boolean true value as enabled.
     */
    private static final String KEY_USE_ALARM = "KarmaSendNotificationUseAlarm";

    public static boolean isAvailable(Activity activity) {
        try {
            Object useAlarm = GameUtils.getMetaDataValue(activity, KEY_USE_ALARM);
            // A null value gives false. A value that is not a Boolean makes the cast throw, which
            // is logged and also gives false.
            return useAlarm != null && (boolean) useAlarm;
        } catch (Exception e) {
            logger.warn("occur exception: " + e);
            return false;
        }
    }

    public static void scheduleNotification(Activity activity,
                                              int type,
                                              String title,
                                              String text,
                                              long time,
                                              String tag) {
        try {
            logger.debug("send notification: %s, title: %s, text: %s, delay: %s", tag, title, text, time);

            if (!hasAlarmPermission(activity)) {
                logger.debug("User not granted the alarm permission.");
                return;
            }

            // The tag is cached only when the alarm was actually set, so the cancel methods ignore
            // tags whose scheduling failed.
            boolean result = scheduleAlarm(activity, type, title, text, time, tag);
            if (result) {
                cacheMessageId(tag);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    private static void cacheMessageId(String tag) {
        if (tag == null) {
            return;
        }

        // Removing before adding keeps one entry per tag and moves a rescheduled tag to the end of
        // the list.
        boolean removed = messageIdList.remove(tag); // remove if existed
        if (removed) {
            logger.debug("remove existed message id: " + tag);
        }
        messageIdList.add(tag);
    }

    private static boolean scheduleAlarm(Activity activity,
                                         int type,
                                         String title,
                                         String text,
                                         long time,
                                         String tag) {
        try {
            // The tag must parse as an int. A null or non-numeric tag throws
            // NumberFormatException, which is caught below, and the method returns false, so
            // nothing is cached.
            int notificationId = Integer.parseInt(tag);
            int requestCode = Integer.parseInt(tag);

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                logger.warn("alarm manager not exist");
                return false;
            }

            // Scheduling the same tag again builds an equal intent with the same request code, so
            // AlarmManager replaces the earlier alarm instead of adding a second one.
            Intent pushIntent = new Intent(activity, NotificationPublisher.class);
            pushIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
            pushIntent.putExtra(NotificationPublisher.NOTIFICATION_TYPE, type + "");
            pushIntent.putExtra(NotificationPublisher.NOTIFICATION_TITLE, title);
            pushIntent.putExtra(NotificationPublisher.NOTIFICATION_TEXT, text);

            // time is in seconds: a delay of 30 sets the trigger to the current wall-clock time
            // plus 30000 ms, which fits the RTC_WAKEUP clock.
            long futureInMillis = System.currentTimeMillis() + time * 1000;
            logger.debug("notification will delay %s seconds and trigger at: %s", time, futureInMillis);

            // setExactAndAllowWhileIdle fires even in Doze. FLAG_IMMUTABLE exists only from API
            // 23, so older versions take the setExact branch. FLAG_UPDATE_CURRENT puts a
            // rescheduled tag's new title and text into the PendingIntent already made for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (!hasAlarmPermission(activity)) {
                        return false;
                    }
                }
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, futureInMillis,
                        PendingIntent.getBroadcast(activity,
                                requestCode,
                                pushIntent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, futureInMillis,
                        PendingIntent.getBroadcast(activity,
                                requestCode, pushIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
            }
            return true;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            return false;
        }
    }

    /**
     * Holds the tags of alarms scheduled by this process, in scheduling order and without
     * duplicates; the list is static and shared by every call.
     */
    private static final List<String> messageIdList = new ArrayList<>();

    public static void cancelAll(Activity activity) {
        try {
            if (!hasAlarmPermission(activity)) {
                logger.debug("User not granted the alarm permission.");
                return;
            }

            // Iterates over a copy because cancel removes each tag from messageIdList, which would
            // break iteration over the live list.
            for (String tag : new ArrayList<>(messageIdList)) {
                cancelNotification(activity, tag);
            }

            // Clearing afterwards also drops tags whose cancel returned early, for example when
            // the AlarmManager was missing.
            messageIdList.clear();
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    public static void cancelNotification(Activity activity, String tag) {
        try {
            logger.debug("cancel notification with id: " + tag);
            if (!hasAlarmPermission(activity)) {
                logger.debug("User not granted the alarm permission.");
                return;
            }
            cancel(activity, tag, true);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    private static void cancel(Activity activity, String tag, boolean removeFromList) {
        try {
            // Only tags cached by a successful schedule are cancelled; any other tag is logged and
            // ignored.
            if (!messageIdList.contains(tag)) {
                logger.warn("Not registered notification with id: %s", tag);
                return;
            }

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                logger.warn("alarm manager not exist");
                return;
            }

            int notificationId = Integer.parseInt(tag);
            // The intent names the same receiver and request code as the scheduled one.
            // PendingIntent matching ignores extras, so this finds the existing broadcast.
            Intent pushIntent = new Intent(activity, NotificationPublisher.class);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(activity, notificationId, pushIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(activity, notificationId, pushIntent, PendingIntent.FLAG_ONE_SHOT);
            }

            if (pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            } else {
                logger.warn("pendingIntent is null");
            }

            if (removeFromList) {
                messageIdList.remove(tag);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    private static Boolean hasAlarmPermission(Activity activity) {
        // Before Android 12, exact alarms need no runtime grant, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;
        }
        try {
            AlarmManager alarmManager = ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
            if (alarmManager == null) {
                return false;
            }
            final String methodName = "canScheduleExactAlarms";
            @SuppressLint("SoonBlockedPrivateApi")
            Method method = alarmManager.getClass().getMethod(methodName);
            Object result = method.invoke(alarmManager);
            return (Boolean) result;
        } catch (Exception e) {
            logger.error("occur exception: " + e);
            return false;
        }
    }
}
