/*
 * Restarts the app by launching its package's launch intent in a new, cleared task, then finishing
 * the given activity and killing the current process.
 */
package com.jaltevia.system;

import android.app.Activity;
import android.content.Intent;

import com.jaltevia.log.LogFactory;

public class RestartAppUtil {
    public static void restartByKillProcess(Activity context, Class<?> mainActivity_clazz) {
        try {
            LogFactory.getLogger().debug("start to restart");
            // If no launch intent exists, the null dereference below lands in the catch: nothing
            // is started and the process is not killed.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage
                    (context.getPackageName());

            // CLEAR_TASK together with NEW_TASK drops the old back stack, so the relaunch starts
            // from the launch activity alone.
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            context.finish();

            // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            LogFactory.getLogger().error("restart occur exception: " + e);
        }
    }
}
