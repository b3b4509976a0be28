/*
 * Shows a single web page inside the app, with a title bar and a loading/error overlay. onCreate
 * reads the title and address from the launching intent, inflates the layout, configures the
 * WebView and its callbacks, wires the buttons, and finally starts the first load from
 * setupTitleBar. The loadError flag is the shared state: loadPage clears it before each load,
 * H5WebViewClient sets it when the WebView reports an error, and onPageFinished reads it to choose
 * between the error overlay and the page. The steps must run in this order because initListeners
 * and setupTitleBar use the views that initViews looks up.
 */
package com.velbedex.jinri.module.h5;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.BaseWebView;
import com.velbedex.jinri.module.exportedui.view.StatefulLoadingView;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

import java.lang.reflect.Field;

public class H5Activity extends BaseActivity {

    protected String title;
    protected String url;
    protected String channelId;
    protected TitleBar titleBar;
    protected StatefulLoadingView loadingView;
    protected BaseWebView webView;
    protected RawFeedItem feedItem;
    /**
     * Set to true by H5WebViewClient.onReceivedError and reset to false by loadPage; it is read
     * only when a page finishes, so it reflects the latest load attempt.
     */
    protected boolean loadError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the title and url are already known when the views are
        // set up.
        parseIntent(getIntent());
        setContentView(R.layout.h5_activity_layout);
        initViews();
        initListeners();
        setupTitleBar();
    }

    /**
     * Resolves the page address: the explicit url extra wins, and only when it is null or empty
     * does the feed item's article_url take its place. Example: an intent from
     * H5Launcher.createWithItem carries no url extra, so url becomes feedItem.article_url.
     */
    protected void parseIntent(Intent intent) {
        if (intent == null) {
            exitPreview();
        } else {
            try {
                title = intent.getStringExtra("simple_title");
                url = intent.getStringExtra("simple_item_url");
                channelId = intent.getStringExtra("channel_id");
                Parcelable parcelable = intent.getParcelableExtra("simple_item_key");
                // The cast throws ClassCastException if the extra is some other Parcelable; the
                // catch below logs it and keeps the fields read so far.
                feedItem = (RawFeedItem) parcelable;
                if (TextUtils.isEmpty(url) && feedItem != null) {
                    url = feedItem.article_url;
                }
                // Also reached when the article_url fallback yields nothing, so a missing address
                // in both places leads to exitPreview.
                if (TextUtils.isEmpty(url)) {
                    exitPreview();
                }
            } catch (Exception e) {
                UploadLogger.logError("h5", e.getMessage(), e);
            }
        }

    }

    protected void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        loadingView = (StatefulLoadingView) findViewById(R.id.loading_view);
        webView = (BaseWebView) findViewById(R.id.web_view);

        //设置websettings
        initWebSettings();
        //设置相关client
        setupWebClients();
        StatusBarUtils.adjustViewPadding(titleBar, this, 0);
    }

    private void initWebSettings() {
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        // Appends the app's own agent string after the default one, separated by a space, so pages
        // still see the standard WebView agent at the start.
        String userAgent = webView.getSettings().getUserAgentString() + " " + DeviceInfo.getUserAgent();
        webView.getSettings().setUserAgentString(userAgent);

        webView.clearHistory();
        // Zoom works through built-in pinch gestures while the on-screen buttons stay hidden;
        // setZoomControlGone below also swaps in a controller whose buttons are gone.
        webView.getSettings().setSupportZoom(true);
        //设置是否显示缩放按钮，默认false
        webView.getSettings().setBuiltInZoomControls(true);
        //设置是否显示
        webView.getSettings().setDisplayZoomControls(false);
        setZoomControlGone(webView);

        webView.getSettings().setDatabaseEnabled(true);
        //use android-web-storage和setDomStorageEnabled一般同时设置
        if (android.os.Build.VERSION.SDK_INT < 19) {
            // Below API 19 the database path is set to the app's "databases" directory; mode 0 is
            // Context.MODE_PRIVATE, and getDir creates the directory if it is absent.
            String dir = webView.getContext().getDir("databases", 0).getPath();
            webView.getSettings().setDatabasePath(dir);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources instead of
            // blocking all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Uses reflection to put a new ZoomButtonsController, with its zoom controls set to GONE, into
     * WebView's private mZoomButtonsController field. If the field does not exist or access is
     * refused, the exception is printed, the WebView keeps its own controller, and nothing is
     * thrown to the caller.
     */
    public void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void setupWebClients() {
        if (webView != null) {
            // Downloads are not handled in the page: the address goes to any app that answers
            // ACTION_VIEW for it. If none is installed, the ActivityNotFoundException is printed
            // and the download is dropped.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    try {
                        Uri downUri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, downUri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebChromeClient(new H5ChromeClient());
            webView.setWebViewClient(new H5WebViewClient());
        }
    }

    protected void initListeners() {
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPreview();
            }
        });
        // Runs after setupWebClients, so this plain WebChromeClient replaces the H5ChromeClient
        // set there; the WebViewClient that drives the load state is untouched.
        webView.setWebChromeClient(new WebChromeClient());
        // A tap on the error layout retries the same url through loadPage, which clears loadError
        // first.
        loadingView.getOrInitErrorLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    protected void setupTitleBar() {
        titleBar.showLeftBtn();
        titleBar.hideRightBtn();
        titleBar.showTitleText();
        titleBar.setTitleText(title);
        // The first load starts here, as the last step of onCreate.
        loadPage();
    }

    protected void loadPage() {
        // Clearing the flag first matters: otherwise an error from an earlier attempt would make a
        // later successful load show the error overlay.
        setLoadError(false);
        showLoading();
        webView.loadUrl(url);
    }

    /**
     * After a failed load (loadError true) it shows the error overlay; otherwise it hides the
     * overlay and shows the WebView.
     */
    protected void updateLoadState() {
        if (getLoadError()) {
            showError();
        } else {
            showContent();
        }
    }

    public boolean getLoadError() {
        return loadError;
    }

    public void setLoadError(boolean loadError) {
        this.loadError = loadError;
    }

    /**
     * Passes status 3; bringToFront puts the overlay above the WebView, which is not hidden here.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setStatus(3);
        loadingView.bringToFront();
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        loadingView.setStatus(0);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Like showLoading but with status 2; the WebView is left as it is, and the overlay is brought
     * to the front to cover it.
     */
    public void showError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setStatus(2);
        loadingView.bringToFront();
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
        if (webView != null) {
            // Stops any page load still in progress when the activity is destroyed.
            webView.stopLoading();
        }
    }

    /**
     * Progress and title callbacks do nothing beyond the default, so a received page title does
     * not change the title bar.
     */
    class H5ChromeClient extends WebChromeClient {
        public H5ChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    class H5WebViewClient extends WebViewClient {
        public H5WebViewClient() {
        }

        /**
         * HitTestResult type 0 is UNKNOWN_TYPE. When the navigation comes from a hit on the page
         * (type not 0), the url is loaded into this same WebView and true is returned; otherwise
         * false lets the WebView load it itself, so either way the page stays in this activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean is_redirect = false;
            WebView.HitTestResult hit = view.getHitTestResult();
            if (hit != null && hit.getType() != 0) {
                is_redirect = true;
                view.loadUrl(url);
            }
            return is_redirect;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only flags the failure; the overlay changes when onPageFinished then calls
            // updateLoadState.
            setLoadError(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Example: a request fails, so onReceivedError sets loadError to true, and this call
            // then shows the error overlay; a tap on it calls loadPage, which resets the flag, and
            // a clean finish then shows the page.
            updateLoadState();
        }
    }
}
