/*
 * Builds the local-push notification with a PNG set as the app icon, then writes it to a Parcel,
 * as posting it would. The test has no assertion: it passes only if building and parcelling throw
 * nothing.
 */
package com.jaltevia.core;

import android.app.Application;
import android.app.Notification;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The notification LocalPushNewService builds (job 24). Real bitmaps, as on a device, and a plain
 * application, as the native library can load in one sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class LocalPushNewServiceTest {

    @Test
    public void theNotificationKeepsTheAppIconSoItCanBePosted() {
        Application app = RuntimeEnvironment.getApplication();
        // The icon is set on the application info before building, so the notification is built
        // against this drawable.
        app.getApplicationInfo().icon = android.R.drawable.btn_star_big_on; // a PNG app icon

        Notification notification = LocalPushNewService.buildNotification(app, 7, "4", "Castle", "Back");

        Parcel parcel = Parcel.obtain();
        notification.writeToParcel(parcel, 0); // as NotificationManager.notify sends it
        // The parcel is only written, never read back; recycle returns it to the pool.
        parcel.recycle();
    }
}
