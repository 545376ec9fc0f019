/*
 * Asks for the runtime notification permission on Android 13 and later when it is not yet granted;
 * older versions need no request.
 */
package com.jaltevia.notification;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaltevia.log.ILogger;
import com.jaltevia.log.LogFactory;

public class PermissionManager {
    private static final ILogger logger = LogFactory.getLogger();
    private static final String PERMISSION_POST_NOTIFICATION = "android.permission.POST_NOTIFICATIONS";
    /**
     * Code 1 identifies this request in the activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_POST_NOTIFICATION = 1;

    public static void requestPermissionIfNeed(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int permission = activity.checkSelfPermission(PERMISSION_POST_NOTIFICATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                logger.info("start to request post notification permission.");
                // The call returns at once. The user's answer comes later through that activity
                // callback, and this method does not wait for it.
                activity.requestPermissions(new String[]{PERMISSION_POST_NOTIFICATION}, REQUEST_CODE_POST_NOTIFICATION);
            } else {
                logger.debug("post notification is granted.");
            }
        } else {
            logger.debug("No need to request post notification under Android 13.");
        }
    }
}
