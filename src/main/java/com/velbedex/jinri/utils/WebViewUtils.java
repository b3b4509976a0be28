/*
 * Applies the app's shared web view setup in two separate calls: configureSettings enables
 * JavaScript and DOM storage and fits wide pages to the screen width, and configureView hides both
 * scroll bars.
 */
package com.velbedex.jinri.utils;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Common set-up of the app's web views. */
public class WebViewUtils {
    public static void configureSettings(WebView webView) {
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
    }

    public static void configureView(WebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
}
