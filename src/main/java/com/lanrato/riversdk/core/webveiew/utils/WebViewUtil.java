/*
 * Starts either RiverWebViewActivity, to show a URL inside the app, or whatever app handles an
 * ACTION_VIEW of the URL.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.webveiew.RiverWebViewActivity;

/**
 * Opens a link in the SDK's web screen or in the device's browser.
 */
public class WebViewUtil {

    private static final String TAG = "WebViewUtil";

    public static void openWebView(Activity activity, String url) {
        openWebView(activity, url, null);
    }

    /**
     * The callback hears when the web screen is shown and when it closes.
     */
    public static void openWebView(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.d(TAG, "openWebView: " + url);
        // Stored before startActivity because the new activity reads it in onCreate. A null
        // callback also clears any callback left from an earlier call.
        RiverWebViewActivity.setPendingCallback(callback);
        Intent intent = new Intent(activity, RiverWebViewActivity.class);
        intent.putExtra(RiverWebViewActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }

    public static void openBrowser(Activity activity, String url) {
        LogHelper.d(TAG, "openBrowser: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK opens the browser in its own task rather than on top of the caller's. When no
        // app can handle the URL, startActivity throws ActivityNotFoundException to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
