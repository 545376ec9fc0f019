/*
 * KarmaFaq starts this screen with the full page address in EXTRA_URL. Navigation stays in the
 * WebView's own history.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The FAQ screen: one WebView on the page KarmaFaq passes. Links stay in the screen, and each one
 * followed is reported as a FAQ click. Back goes back in the pages before it closes the screen.
 */
public class KarmaFaqActivity extends Activity {
    public static final String EXTRA_URL = "faq_url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The click is reported before the page loads.
                EventReporter.onClickFaq(url);
                // Returning false lets the WebView load the link itself, so the user stays on this
                // screen.
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's history first, and closes the screen only when there is
        // none left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
