/*
 * Hosts a DWebView under a StatefulLoadingView for one H5 channel. initViews inflates the layout,
 * configures the web settings, installs the download listener, the page client, the chrome client
 * and the error-retry click, and builds the progress dialog. Each load runs in a set order.
 * loadUrl clears hasError and shows loading, onReceivedError sets hasError, and onPageFinished
 * injects two asset scripts, then shows the error or the content and reports the result to the
 * PageStatusListener. The hasError flag is the state shared between the client callbacks and
 * injectScripts.
 */
package com.velbedex.jinri.module.feed.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.view.StatefulLoadingView;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.utils.FileUtils;

import java.lang.reflect.Field;

import wendu.dsbridge.DWebView;

public class ChannelH5View extends BaseChannelView {
    private String TAG = "ChannelH5View";

    private DWebView webView;
    /**
     * Kept so the download listener can start a viewer activity.
     */
    private Context context2;
    /**
     * Holds the last URL passed to loadUrl, so the error layout's click can retry it.
     */
    private String url;
    private ProgressDialog progressDialog;

    private StatefulLoadingView loadingView;

    /**
     * Set by onReceivedError and cleared by every loadUrl. Its value when the page finishes
     * decides whether the error or the content is shown.
     */
    private boolean hasError;
    private PageStatusListener pageStatusListener;

    public ChannelH5View(Context context) {
        super(context);
    }

    public ChannelH5View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelH5View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(final Context context) {
        context2 = context;
        // Inflates into this view; the findViewById calls below depend on it.
        LayoutInflater.from(context).inflate(R.layout.channel_web_view_layout, this);
        loadingView = (StatefulLoadingView) findViewById(R.id.loading_view);
        webView = (DWebView) findViewById(R.id.web_view);
        configureWebSettings();
        setupDownloadAndClient();
        // Needs loadingView and webView, so it must come after the lookups above.
        addNewContentTips();
        progressDialog = new ProgressDialog(getContext(), R.style.ProgressBarDialog);
        progressDialog.setMessage("加载图片");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    public void setPageStatusListener(PageStatusListener listener) {
        this.pageStatusListener = listener;
    }

    public DWebView getWebView() {
        return webView;
    }

    protected void loadUrl(String url) {
        this.url = url;
        // Clears any error left over from the previous load before this load's callbacks can set
        // it again.
        setHasError(false);
        showLoading();
        webView.loadUrl(this.url);

    }

    protected void addNewContentTips() {

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        // A tap on the error layout reloads the last URL, and that also resets the error flag.
        loadingView.getOrInitErrorLayout().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });

    }

    private void configureWebSettings() {
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Keeps the default user agent and appends the app's device string after a space.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + DeviceInfo.getUserAgent());
        webView.clearHistory();
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        setZoomControlGone(webView);
        webView.getSettings().setDatabaseEnabled(true);
        // Below API 19, the database path is set explicitly to the app's private "databases"
        // directory.
        if (Build.VERSION.SDK_INT < 19) {
            String dir = webView.getContext().getDir("databases", 0).getPath();
            webView.getSettings().setDatabasePath(dir);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, mixed-content mode is set to the compatibility setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /**
     * Uses reflection to replace WebView's private mZoomButtonsController with a controller whose
     * zoom controls are hidden. If the field is missing or access is refused, the exception is
     * printed and the WebView is left as it was.
     */
    public void setZoomControlGone(View view) {
        Class classType;
        Field field;
        try {
            classType = WebView.class;
            field = classType.getDeclaredField("mZoomButtonsController");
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

    private void setupDownloadAndClient() {
        if (webView != null) {
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    try {
                        // Each download is handed to whatever app handles ACTION_VIEW for the URL.
                        // If no app does, the exception is printed and the download is dropped.
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context2.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            webView.setWebViewClient(new H5WebViewClient());
        }
    }


    protected void injectScripts() {
        // Both scripts are read from assets on every page finish. dsbridge.js is evaluated before
        // JinRiOpenApi.js.
        String jinriJsb = FileUtils.readAssetFile("html/JinRiOpenApi.js");
        String dswebviewApi = FileUtils.readAssetFile("html/dsbridge.js");
        webView.evaluateJavascript("javascript:" + dswebviewApi);
        webView.evaluateJavascript("javascript:" + jinriJsb);

        // The error layout shows only if onReceivedError fired after the last loadUrl.
        if(isHasError()){
            showError();
        }else{
            showContent();
        }

        // The listener is optional. ChannelH5Presenter installs one to post its
        // ChannelSelectEvent.
        if (pageStatusListener != null)
            pageStatusListener.onStatusChanged(isHasError());
    }


    class H5WebViewClient extends WebViewClient {

        public H5WebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A known hit-test type means the user tapped something, so the URL is loaded into
            // this same view and handled here. An UNKNOWN_TYPE or null result, such as from a
            // redirect or a script navigation, returns false so the WebView loads the URL itself.
            final WebView.HitTestResult result = view.getHitTestResult();

            if (result != null && result.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
                // 点击
                view.loadUrl(url);
                return true;

            } else {
                // 重定向和加载
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only records the failure. The UI switches when onPageFinished calls injectScripts.
            setHasError(true);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            injectScripts();

        }
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }


    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setStatus(3);
        // Keeps the overlay above the web view while loading.
        loadingView.bringToFront();
    }

    public void showContent() {
        loadingView.setVisibility(View.GONE);
        loadingView.setStatus(0);
        // The web view is made visible only here, after a successful finish.
        webView.setVisibility(View.VISIBLE);
    }

    public void showError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setStatus(2);
        loadingView.bringToFront();
    }

    public void showProgressDialog() {
        // Any exception from showing or dismissing the dialog is swallowed, so callers never see a
        // failure.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Called once per finished page with the final error state.
     */
    public interface PageStatusListener {
        void onStatusChanged(boolean hasError);
    }

}
