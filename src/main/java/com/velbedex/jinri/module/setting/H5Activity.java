/*
 * Shows a web page in a BaseWebView under a TitleBar, taking the URL and title from the launching
 * intent. onCreate runs readIntentExtras, inflates the layout, then initViews, bindListeners and
 * loadPage in that order; loadPage needs the views found by initViews, and the client classes
 * bound in bindListeners are given this activity. hideLoading puts the loading view back to status
 * 0 whatever its failed flag.
 */
package com.velbedex.jinri.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velbedex.jinri.R;
import com.velbedex.jinri.log.AppLogger;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.BaseWebView;
import com.velbedex.jinri.module.exportedui.view.StatefulLoadingView;
import com.velbedex.jinri.utils.titlebar.TitleBarHelper;
import com.velbedex.jinri.widget.TitleBar;

/**
 * H5页面
 * 
 */
public class H5Activity extends BaseActivity {

    protected String url;
    protected String title;

    protected TitleBar titleBar;
    protected BaseWebView webView;
    protected StatefulLoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras(getIntent());
        setContentView(R.layout.h5_activity_layout);

        initViews();
        bindListeners();

        loadPage();
    }

    /**
     * Returns to onCreate in every case, so the later steps still run after closeActivity is
     * called for a null intent or empty key_h5_url.
     */
    protected void readIntentExtras(Intent intent) {
        if (intent == null) {
            closeActivity();
            return;
        }

        try {
            url = intent.getStringExtra("key_h5_url");
            title = intent.getStringExtra("key_h5_title");

            if (TextUtils.isEmpty(url)) {
                closeActivity();
            }
        } catch (Exception e) {
            // An exception while reading extras is only logged, leaving url and title as they
            // were.
            AppLogger.error("h5", e.getMessage(), e);
        }
    }

    protected void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        loadingView = (StatefulLoadingView) findViewById(R.id.loading_view);
        webView = (BaseWebView) findViewById(R.id.web_view);

        TitleBarHelper.apply(titleBar, this, 0);
    }

    protected void bindListeners() {
        titleBar.getLeftBtn().setOnClickListener(new BackClickListener(this));
        webView.setWebChromeClient(new H5ChromeClient(this));
        webView.setWebViewClient(new H5WebViewClient(this));
    }

    protected void loadPage() {
        // hide titlebar items
        titleBar.hideRightBtn();
        titleBar.hideMoreBtn();
        titleBar.hideShareBtn();

        // 设置title
        titleBar.setTitleText(title);

        // Status 3 is set once loadUrl has started; hideLoading later sets status 0.
        webView.loadUrl(url);
        loadingView.setStatus(3);
    }

    protected void hideLoading(boolean failed) {
        loadingView.setStatus(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers an onDestroy reached before initViews assigned the web view.
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
