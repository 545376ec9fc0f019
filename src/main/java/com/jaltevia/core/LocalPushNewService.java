/*
 * Schedules and posts local notifications from requests sent through a Messenger. KarmaPushHandler
 * unpacks a KarmaPushBean and calls one of the static entry points: delayed push, daily push,
 * cancel one, or cancel all. Each scheduled push runs as a java.util.Timer task. When it fires,
 * the task compares the time it was scheduled against the cancel timestamps held on the running
 * instance, then builds and posts the notification. The static methods reach that instance through
 * mService, which is set in onCreate, so nothing is scheduled or cancelled before the service has
 * been created.
 */
package com.jaltevia.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.jaltevia.bean.KarmaPushBean;
import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;
import com.jaltevia.system.ActivityLifecycleListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class LocalPushNewService extends Service {
    /**
     * Values of Message.what that KarmaPushHandler dispatches on.
     */
    public static final int PUSH_DELAY = 0;
    public static final int PUSH_TIMING = 1;
    public static final int PUSH_CANCELONE = 2;
    public static final int PUSH_CANCELALL = 3;

    private static NotificationManager mNotificationManager = null;

    private static final String TIMESTAMP = "yyyyMMddHHmmss";

    /**
     * Wall-clock millis of the latest cancelAll. Tasks scheduled before this instant are dropped
     * when they fire. Zero means no cancel yet, so every task passes. It is volatile because Timer
     * threads read it while the handler thread writes it.
     */
    volatile long mCancelAllLocalPushTime = 0l;
    /**
     * Maps gameMessageId to the millis of its latest cancelLocalPush. It is read by Timer threads
     * and written by the handler thread.
     */
    final Map<Integer, Long> mCancelLocalPushTimeMap = new ConcurrentHashMap<>();

    static final ILogger logger = LogFactory.getLogger();

    /**
     * Set in onCreate and not cleared in this class; every static entry point returns or skips
     * while it is null.
     */
    static LocalPushNewService mService = null;
    /**
     * Maps each single digit character of the listed scripts to its ASCII digit as a string;
     * filled by initSmallLanguageNumber.
     */
    private static final HashMap<String, String> mSmallLanguageMap = new HashMap<String, String>();

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind call");
        // Messages sent to this binder are delivered to KarmaPushHandler, which is created with
        // mMessenger when the service object is constructed.
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy call");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        logger.debug("onCreate call");
        super.onCreate();
        mService = this;
        // The digit map must be filled before localizeNumber runs; while it is empty,
        // localizeNumber returns its input unchanged.
        initSmallLanguageNumber();
    }

    public static void localPushDelay(final String notifyType, final String notifyTitle, final String notifyText, final long delaySeconds, final int gameMessageId) {
        // Each call starts its own thread and its own Timer. The Timer thread runs the single task
        // once after the delay.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (mService == null) {
                        logger.warn("service is null");
                        return;
                    }

                    // The scheduling time is captured now, so later cancels are judged against
                    // when this push was requested, not when it fires.
                    final long curTime = getThirteenTimeLong().longValue();
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // A push fires only if it was scheduled at or after both cancel times.
                            // For example, a push scheduled at 1000 with a cancel at 2000 is
                            // skipped. A push scheduled at 3000 after that cancel still posts.
                            // Equal times let it post.
                            if (curTime >= mService.mCancelAllLocalPushTime) {
                                Long cancelTime = mService.mCancelLocalPushTimeMap.get(gameMessageId);
                                if (cancelTime != null) {
                                    if (curTime >= cancelTime) {
                                        logger.debug("该 " + gameMessageId + " 没取消记录已过期，可以添加");
                                        localPushNotifyNew(mService, gameMessageId, notifyType, notifyTitle, notifyText);
                                    } else {
                                        logger.debug("不添加 " + gameMessageId + ", 已单独取消, cur: " + curTime + ",cancel: " + cancelTime);
                                    }
                                } else {
                                    logger.debug("该 " + gameMessageId + " 没查到取消记录，可以添加");
                                    localPushNotifyNew(mService, gameMessageId,notifyType, notifyTitle, notifyText);
                                }
                            } else {
                                logger.debug("不添加" + gameMessageId + ",已全部取消：cur:" + curTime + ",cancel:" + mService.mCancelAllLocalPushTime);
                            }
                        }
                    };

                    // Converts seconds to milliseconds, so 30 becomes 30000. A negative value
                    // makes Timer.schedule throw IllegalArgumentException, which is caught and
                    // logged below.
                    long delay = delaySeconds * 1000l;
                    timer.schedule(task, delay);
                } catch (Exception e) {
                    logger.error("occur exception: " + e);
                }
            }
        }.start();
    }

    public static void cancelLocalPush(final int gameMessageId) {
        try {
            if (mService != null) {
                logger.debug("取消推送 " + gameMessageId);
                // Overwrites any earlier cancel for this id with the current time. Only pushes for
                // this id scheduled before now are suppressed; later ones still post.
                mService.mCancelLocalPushTimeMap.put(gameMessageId, getThirteenTimeLong());
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    public static void cancelAll() {
        if (mService != null) {
            // One timestamp covers every id; pushes scheduled after this call are unaffected.
            mService.mCancelAllLocalPushTime = getThirteenTimeLong();
        }
    }

    public static void localPushTiming(final int hours, final int minutes, final int notifyType, final String notifyTitle, final String notifyText,
                                                 final int gameMessageId) {
        try {
            if (mService != null) {
                //do local push
                String timeByPhoneSet = getTimeByPhoneSet(TIMESTAMP);
                long localTime = getTenTime();
                long desTimeL;
                // The first eight characters are today's yyyyMMdd on the device clock and time
                // zone.
                String day = timeByPhoneSet.substring(0, 8);
                // For hours=9 and minutes=5 this gives "090500", so the target is today at
                // 09:05:00.
                String desTimeStr = String.format("%02d%02d", hours, minutes) + "00";
                desTimeStr = day + desTimeStr;
                desTimeL = getTenTimeByStamp(TIMESTAMP, desTimeStr);

                long desTimeLNew = desTimeL + 24 * 60 * 60;

                long delay = 0l;
                // If the target time has already passed today, the push aims for the same time
                // tomorrow. At 10:00 with a 09:05 target, the delay is 86400 - 3300 = 83100 s. If
                // the current time equals the target, the delay is 0.
                if (localTime > desTimeL) {
                    delay = desTimeLNew - localTime;
                } else {
                    delay = desTimeL - localTime;
                }

                logger.debug("localTime:" + localTime + ",desTimeLNew:" + desTimeLNew + ",desTimeL:" + desTimeL + ",delay:" + delay);
                // Captured once and shared by every daily repeat. A cancel issued after scheduling
                // therefore suppresses all later repeats as well.
                final long curTime = getThirteenTimeLong().longValue();
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (curTime >= mService.mCancelAllLocalPushTime) {
                            Long cancelTime = mService.mCancelLocalPushTimeMap.get(gameMessageId);
                            if (cancelTime != null) {
                                if (curTime >= cancelTime) {
                                    logger.debug("该" + gameMessageId + "没取消记录已过期，可以添加" + gameMessageId);
                                    localPushNotifyNew(mService, gameMessageId, String.valueOf(notifyType), notifyTitle, notifyText);
                                } else {
                                    logger.debug("不添加" + gameMessageId + ",已单独取消：cur:" + curTime + ",cancel:" + cancelTime);
                                }
                            } else {
                                logger.debug("该" + gameMessageId + "没查到取消记录，可以添加" + gameMessageId);
                                localPushNotifyNew(mService, gameMessageId, String.valueOf(notifyType), notifyTitle, notifyText);
                            }
                        } else {
                            logger.debug("不添加" + gameMessageId + ",已全部取消：cur:" + curTime + ",cancel:" + mService.mCancelAllLocalPushTime);
                        }
                    }
                };

                delay = delay * 1000L;
                long daily = 24 * 60 * 60 * 1000L;
                // The first run happens after the computed delay, then the task repeats every
                // 86,400,000 ms on this Timer's thread.
                timer.schedule(task, delay, daily);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    static void localPushNotifyNew(Context context, int id, String type, String title, String text) {
        // Called from Timer threads; id doubles as the notification id, so a later post with the
        // same id replaces the shown one.
        logger.debug("new notify id: %s, type: %s, title: %s, text: %s", id, type, title, text);
        if(context == null) {
            return;
        }
        // No notification is posted while the main activity is visible.
        if (ActivityLifecycleListener.isMainActivityOnForeground()) {
            logger.warn("main activity is on foreground, don't need to show notification.");
            return;
        }

        // Cached statically after the first successful lookup and reused by later calls.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        try {
            Notification notification = buildNotification(context, id, type, title, text);
            // A null result means the icon or the content intent could not be resolved; the push
            // is silently dropped.
            if (notification == null) {
                return;
            }
            mNotificationManager.notify(id, notification);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    public static Notification buildNotification(Context context, int id, String type, String title, String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+, type is the notification channel ID, so it must name a channel that
            // was created before posting.
            builder = new Notification.Builder(context, type);
        } else {
            builder = new Notification.Builder(context);
        }

        // Looked up by resource name at runtime. A result of 0 means the drawable is absent, and
        // the notification is not built.
        final String cNotificationIcon = "karma_notification";
        // Small icon
        int icon = context.getResources().getIdentifier(cNotificationIcon, "drawable", context.getPackageName());
        if (icon == 0) {
            logger.error("Not find push icon [%s] at drawable folder", cNotificationIcon);
            return null;
        }

        builder.setSmallIcon(icon);

        // Large icon
        Bitmap largeIcon = buildLargeIcon(context);
        // The large icon is optional; the app's launcher icon is used when it decodes.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

        String appName;
        // A missing or empty title, or the literal string "null", falls back to the application
        // label.
        if (title == null || TextUtils.isEmpty(title) || title.equals("null")) {
            appName = getAppName(context);
        } else {
            appName = title;
        }
        builder.setContentTitle(appName);
        // Null or the literal "null" becomes empty text.
        if (text == null || text.equals("null")) {
            text = "";
        }
        builder.setContentText(text);

        // build content intent.
        PendingIntent detailIntent = buildContentIntent(context, id);
        // Without a content intent, the notification is not built.
        if (detailIntent == null) {
            logger.error("Unable build content intent.");
            return null;
        }
        builder.setContentIntent(detailIntent);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // Tapping the notification removes it.
        builder.setAutoCancel(true);
        return builder.build();
    }

    private static Bitmap buildLargeIcon(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo == null) {
                logger.warn("applicationInfo is null, will ignore large icon.");
                return null;
            }

            // Decodes the application's icon resource as a bitmap; a failure returns null rather
            // than blocking the notification.
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), applicationInfo.icon);
            if (largeIcon == null) {
                logger.warn("unable decode resource from applicationInfo.icon, will ignore large icon.");
                return null;
            }

            return largeIcon;
        } catch (Exception e) {
            logger.error("build large icon occur exception: " + e);
            return null;
        }
    }

    private static PendingIntent buildContentIntent(Context context, int id) {
        try {
            String clsName = getLauncherActivityNameByPackageName(context);

            // Opens the package's launcher activity. If no launcher activity resolves, an
            // exception is caught below and null is returned.
            Intent intent = new Intent(context, Class.forName(clsName));
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Using id as the request code keeps the PendingIntents of different pushes
                // distinct. API 31+ requires a mutability flag, hence FLAG_IMMUTABLE there.
                pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            return pendingIntent;
        } catch (Exception e) {
            logger.error("build content intent occur exception: " + e);
            return null;
        }
    }

    public static Long getThirteenTimeLong() {
        // Current epoch milliseconds, normally 13 digits. They are passed through localizeNumber
        // before being parsed back to a long.
        String time = Long.toString(System.currentTimeMillis());
        time = localizeNumber(time);
        return Long.valueOf(time);
    }

    /**
     * Builds a copy with each mapped digit replaced by its ASCII digit and other characters kept.
     * For an empty map or empty input, it returns the input unchanged.
     */
    private static String localizeNumber(String timeStr) {
        String returnStr = "";
        if (mSmallLanguageMap.size() != 0) {
            for (int i = 0; i < timeStr.length(); i++) {
                char localNumber = timeStr.charAt(i);
                String str = mSmallLanguageMap.get(String.valueOf(localNumber));
                if (str != null) {
                    returnStr = returnStr + str;
                } else {
                    returnStr = returnStr + localNumber;
                }
            }
        }
        if (!TextUtils.isEmpty(returnStr)) {
            return returnStr;
        }
        return timeStr;
    }

//兼容全球时间

    public synchronized void initSmallLanguageNumber() {
        try {
            mSmallLanguageMap.clear();
            // Each row lists ten digit characters in order, so index j maps to ASCII digit j. The
            // first row maps ASCII digits to themselves.
            String[] digits = {"0123456789",
                    "၀၁၂၃၄၅၆၇၈၉",
                    "٠١٢٣٤٥٦٧٨٩",
                    "۰۱۲۳۴۵۶۷۸۹",
                    "०१२३४५६७८९",
                    "০১২৩৪৫৬৭৮৯",
                    "૦૧૨૩૪૫૬૭૮૯",
                    "०१२३४५६७८९",
                    "੦੧੨੩੪੫੬੭੮੯",
                    "೦೧೨೩೪೫೬೭೮೯",
                    "൦൧൨൩൪൫൬൭൮൯",
                    "୦୧୨୩୪୫୬୭୮୯",
                    "௦௧௨௩௪௫௬௭௮௯",
                    "౦౧౨౩౪౫౬౭౮౯"
            };
            for (int i = 0; i < digits.length; i++) {
                String digitStr = digits[i];
                for (int j = 0; j < digitStr.length(); j++) {
                    char key = digitStr.charAt(j);
                    mSmallLanguageMap.put(String.valueOf(key), String.valueOf(j));
                }
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    public static String getTimeByPhoneSet(String pattern) {
        String time;
        // SimpleDateFormat formats with the default locale, which may produce non-ASCII digits;
        // localizeNumber turns them back into ASCII so substring and parsing work.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date mDate = new Date();
        time = format.format(mDate);
        time = localizeNumber(time);
        return time;
    }

    public static long getTenTime() {
        return getThirteenTimeLong().longValue() / 1000;
    }

    public static long getTenTimeByStamp(String pattern, String timeStr) {
        long seconds;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            long timeLong = format.parse(timeStr).getTime();
            // Millis are truncated to epoch seconds before localizing and parsing.
            String timeNumber = String.valueOf(timeLong / 1000);
            String timeLocal = localizeNumber(timeNumber);
            seconds = Long.parseLong(timeLocal);
        } catch (ParseException e) {
            logger.error("occur exception: " + e);
            // A parse failure yields 0 seconds.
            seconds = 0l;
        }
        return seconds;
    }


    private static String getLauncherActivityNameByPackageName(Context context) {
        String packName = context.getPackageName();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setPackage(packName);
        // Queries MAIN/LAUNCHER activities in this package only and takes the first match; an
        // empty result makes next() throw.
        ResolveInfo resolveinfo = context.getPackageManager()
                .queryIntentActivities(intent, 0).iterator().next();

        return resolveinfo != null ? resolveinfo.activityInfo.name : null;
    }

    static class KarmaPushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // The bean travels as a Serializable under the key "pushinfo"; description() is logged
            // only when it is present.
            KarmaPushBean push = (KarmaPushBean) bundle.getSerializable("pushinfo");
            String debug = "";
            if (push != null) {
                debug = push.description();
            }

            // A what value outside the four constants is ignored.
            switch (msg.what) {
                // 延迟本地推送
                case PUSH_DELAY:
                    logger.debug("handle msg delay: " + debug);
                    localPushDelay(String.valueOf(push.getNotifyType()), push.getNotifyTitle(), push.getNotifyText(), push.getDelaySeconds(), push.getGameMessageId());
                    break;
                // 定时本地推送
                case PUSH_TIMING:
                    logger.debug("handle msg timing: " + debug);
                    localPushTiming(push.getHours(), push.getMinutes(), push.getNotifyType(), push.getNotifyTitle(), push.getNotifyText(), push.getGameMessageId());
                    break;
                // 取消一条推送
                case PUSH_CANCELONE:
                    logger.debug("handle msg cancel one: " + debug);
                    cancelLocalPush(push.getGameMessageId());
                    break;
                // 取消全部推送
                case PUSH_CANCELALL:
                    logger.debug("handle msg cancel all: " + debug);
                    cancelAll();
                    break;
            }
        }
    }

    /**
     * The Handler binds to the Looper of the thread that constructs the service.
     */
    Messenger mMessenger = new Messenger(new KarmaPushHandler());


    private static String getAppName(Context context) {
        String str = "";
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Returns the label as a String. On failure it logs and returns an empty string, which
            // then becomes the notification title.
            str = (String) pm.getApplicationLabel(pi.applicationInfo);
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }

        return str;
    }

}
