/*
 * One static helper builds both the store-app address and the web address from the same package
 * name, so both open the same listing.
 */
package com.jaltevia.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store page.
 */
public class ApplicationService {

    /**
     * Starts a market:// view of the app's package; when no store app answers, the store's web
     * page opens in the browser instead.
     */
    public static void goMarket(Activity activity) {
        String packageName = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK opens the store or the browser as a task separate from the game's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This second start is not inside a try, so if nothing handles the web address either,
            // its ActivityNotFoundException reaches the caller.
            activity.startActivity(web);
        }
    }
}
