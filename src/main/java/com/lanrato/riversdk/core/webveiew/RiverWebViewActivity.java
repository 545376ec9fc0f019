/*
 * Shows one URL, passed in the intent's "url" extra, in a full-screen WebView with JavaScript and
 * DOM storage on. The optional ShowViewCallback cannot travel in an intent, so WebViewUtil parks
 * it in a static field that onCreate takes and clears. onViewShow fires after the page starts
 * loading, and onViewDismiss after the activity is destroyed. The page's JsBridge posts account
 * actions to the SDK through the event bus, and sign-in results come back through
 * onActivityResult.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.eventbus.EventBus;
import com.lanrato.riversdk.core.eventbus.model.EventMessage;

/**
 * The SDK's web screen: shows one page (user center, FAQ, a link). The user center's page reaches
 * the SDK through the "RiverSDK" JavaScript object: logout(), switchAccount(type),
 * bindAccount(type) and close(), where type is a UserType name.
 */
public class RiverWebViewActivity extends Activity {

    public static final String EXTRA_URL = "url";
    public static final String JS_BRIDGE_NAME = "RiverSDK";

    /**
     * Holds at most one callback between openWebView and the next onCreate. Opening a second
     * screen before the first is created replaces it.
     */
    private static ShowViewCallback pendingCallback;

    private ShowViewCallback showViewCallback;
    private WebView webView;

    public static void setPendingCallback(ShowViewCallback callback) {
        pendingCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showViewCallback = pendingCallback;
        // Cleared so the static field no longer keeps the callback, or what it references, alive
        // after the handoff.
        pendingCallback = null;

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        if (showViewCallback != null) {
            showViewCallback.onViewShow();
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and closes the screen only at the start of
        // that history.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sign-in screens started from the page answer here; the SDK reads their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RiverSDKApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The dismissal callback fires on every destroy, including a recreation such as a
        // rotation.
        webView.destroy();
        super.onDestroy();
        if (showViewCallback != null) {
            showViewCallback.onViewDismiss();
        }
    }

    /**
     * The page's calls arrive on a WebView thread; the account ones go to the SDK on the event bus,
     * which delivers them on the UI thread.
     */
    public class JsBridge {

        /**
         * Each message carries this activity, the action name and the type (null for logout) as an
         * Object[] under EVENT_USER_CENTER. The receiver must unpack it in that order.
         */
        private void post(String action, String type) {
            EventBus.getInstance().post(RiverSDKApi.EVENT_USER_CENTER,
                    new EventMessage<Object[]>(new Object[]{RiverWebViewActivity.this, action, type}));
        }

        @JavascriptInterface
        public void logout() {
            post("logout", null);
        }

        @JavascriptInterface
        public void switchAccount(String type) {
            post("switchAccount", type);
        }

        @JavascriptInterface
        public void bindAccount(String type) {
            post("bindAccount", type);
        }

        @JavascriptInterface
        public void close() {
            // The page's call arrives on a WebView thread, so finish() is moved to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
