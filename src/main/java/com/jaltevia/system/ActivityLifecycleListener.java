/*
 * Tracks, from Android activity lifecycle callbacks, how many activities are started but not yet
 * stopped and which lifecycle stage the launcher activity last reached. The public callback object
 * must be registered with an Application before any of this state changes. Start and stop
 * callbacks move the shared static counter. Every callback passes its stage to
 * setMainActivityStatus, which records it only when isMainActivity recognises a launcher intent.
 * isMainActivityOnForeground reads that stage and is true only while it is Resumed.
 */
package com.jaltevia.system;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

import java.util.Set;

public final class ActivityLifecycleListener {

    private static final ILogger logger = LogFactory.getLogger();
    /**
     * Started minus stopped activities, e.g. two starts and one stop give 1. It is only changed
     * from the lifecycle callbacks.
     */
    private static int activityCount = 0;
    /**
     * Stays Unknown until the launcher activity receives its first callback; other activities
     * never change it.
     */
    private static Status mainActivityStatus = Status.Unknown;

    public static int getActivityCount() {
        return activityCount;
    }

    public static boolean isMainActivityOnForeground() {
        return mainActivityStatus == Status.Resumed;
    }

    /**
     * A thrown exception is only logged, so the previous status is kept.
     */
    private static void setMainActivityStatus(Activity activity, Status curStatus) {
        try {
            if (isMainActivity(activity)) {
                mainActivityStatus = curStatus;
                logger.debug("main activity status set to: " + mainActivityStatus);
            }
        } catch (Exception e) {
            logger.error("occur exception: " + e);
        }
    }

    /**
     * True only for an intent with ACTION_MAIN and CATEGORY_LAUNCHER. A null activity, intent,
     * action or category set yields false instead of throwing.
     */
    private static boolean isMainActivity(Activity activity) {
        if (activity == null) {
            return false;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        if (action == null) {
            return false;
        }

        Set<String> category = intent.getCategories();
        return Intent.ACTION_MAIN.equals(action) && category != null && category.contains(Intent.CATEGORY_LAUNCHER);
    }

    public static final Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setMainActivityStatus(activity, Status.Created);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Each start is paired with the stop below, so the count returns to 0 once every
            // started activity has stopped.
            activityCount++;
            setMainActivityStatus(activity, Status.Started);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setMainActivityStatus(activity, Status.Resumed);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            setMainActivityStatus(activity, Status.Paused);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            setMainActivityStatus(activity, Status.Stopped);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            setMainActivityStatus(activity, Status.SaveInstanceState);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            setMainActivityStatus(activity, Status.Destroyed);
        }
    };

    private enum Status {
        Unknown,
        Created,
        Started,
        Resumed,
        Paused,
        Stopped,
        SaveInstanceState,
        Destroyed
    }

}
