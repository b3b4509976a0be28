/*
 * WebView subclass that configures itself in every constructor through initWebView. A destroyed
 * flag turns later loads and script evaluation into no-ops. On API 19 and above it routes
 * javascript: URLs to evaluateJavascript. Page script can report a rectangle through
 * setMrcInfoInfo. A touch listener then asks parent views not to intercept gestures that begin
 * inside that rectangle, so a scrolling region inside the page keeps its touches.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.WebViewUtils;

/**
 * 自定义webView，处理内存泄露等问题。
 */
public class BaseWebView extends WebView {

	//chrome内核版本。
	private static int chromeVersion;

	public BaseWebView(Context context) {
		super(context);
		initWebView();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

	public BaseWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        initWebView();
    }

    /**
     * Order of setup: interface removal runs only on API 11 to 16 (above 10 and below 17). Then
     * come mixed content and text zoom. WebViewUtils runs last, so any setting it touches
     * overrides the defaults applied here.
     */
    private void initWebView() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			//移除系统默认注入的javascript接口。
			removeJavascriptInterfaces();
		}
		// 5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
		setMixedContentMode();
		onInitHook();
		//设置webview默认文字大小
		setTextZoomDefault();
		WebViewUtils.configureSettings(this);
        WebViewUtils.configureView(this);
	}

    /**
     * 设置textzoom为100%
     */
    private void setTextZoomDefault() {
        WebSettings settings = getSettings();
        if (settings != null) {
            // A fixed 100 percent zoom means page text is drawn without scaling.
            settings.setTextZoom(100);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeJavascriptInterfaces() {
		removeJavascriptInterface("searchBoxJavaBridge_");
		removeJavascriptInterface("accessibility");
		removeJavascriptInterface("accessibilityTraversal");
	}

	private boolean destroyed = false;

	@Override
	public void destroy() {
        try {
            // The flag is set first, so loadUrl and evaluateJavascript calls that arrive during or
            // after teardown are dropped. The view is detached from its parent before the native
            // destroy. Any exception is printed, not thrown.
            destroyed = true;
            removeFromParent();
            super.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private void removeFromParent() {
		ViewGroup parent = (ViewGroup)getParent();
		if(parent != null){
			parent.removeView(this);			
		}
	}

	private void setMixedContentMode() {
		if (Build.VERSION.SDK_INT >= 21) {
			WebSettings settings = getSettings();
			if (settings != null) {
				// The method exists only from API 21.
				settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			}
		}
	}

	@Override
	@TargetApi(19)
	public void evaluateJavascript(String script, ValueCallback<String> callback) {
		// Below API 19, or after destroy, the script is skipped silently and the callback is never
		// invoked.
		if (Build.VERSION.SDK_INT >= 19 && !destroyed) {
			super.evaluateJavascript(script, callback);
		}
	}

	/*
	 * @see android.webkit.WebView#loadUrl(String)
	 * 加载url的时候，如果以javascript:开头且版本不低于KITKAT，使用evaluateJavascript执行，失败时再直接加载;否则直接加载。
	 */
	@Override
	public void loadUrl(String url) {
		// The fallback to a plain load happens only if evaluateJavascript throws. After destroy
		// the script is simply dropped.
		if(url != null && url.startsWith("javascript:") && Build.VERSION.SDK_INT >= 19) {
			try {
				evaluateJavascript(url, null);
			} catch (Throwable e) {
				loadUrlSafely(url);
			}
		} else {
			loadUrlSafely(url);
		}
	}

	private void loadUrlSafely(String url) {
		// After destroy nothing loads, and load errors are printed instead of propagated.
		if(!destroyed){
			try{
				super.loadUrl(url);
			} catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// Direction 0 always reports false. Any nonzero direction defers to WebView.
		if(direction!=0){
			return super.canScrollHorizontally(direction);
		}
		return false;
	}

	private void onInitHook(){
	}

	public int getChromeVersion(){
		return chromeVersion;
	}
	
	/**
	 * Region reported by the page. Null means no region is active and touches are not held.
	 */
	private Bounds pagerInfo;

	/**
	 * 设置父控件大图头框位置大小信息
	 * param action show/close
	 * param x相对于webview的x坐标
	 * param y
	 * param width
	 * param height
	 */
	public void setMrcInfoInfo(String    action, String x, String y, String width, String height) {
		// Example: "show" with x 10, y 200, width 300, height 150 gives Bounds(10, 200, 310, 350).
		// Actions other than "show" and "close" are ignored.
		if("show".equals(action)) {
			int left = DisplayUtils.parseInt(x); //px
			int top = DisplayUtils.parseInt(y);
			int pageWidth = DisplayUtils.parseInt(width);
			int pageHeight = DisplayUtils.parseInt(height);
			pagerInfo = new Bounds(left, top, left + pageWidth, top + pageHeight);
			setPagerTouchListener();
		} else if("close".equals(action)) {
			// Clears the region, releases any interception block on the parents and removes the
			// touch listener.
			pagerInfo = null;
			requestDisallowInterceptTouchEvent(false);
			setOnTouchListener(null);
		}
	}

	public void setPagerTouchListener(){
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw Y is in screen coordinates, so the region below is scaled by density and
				// shifted by the status bar height to compare in the same space.
				float touchY = event.getRawY();
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(pagerInfo != null) {
							int top = pagerInfo.getTop(); //px
							// This reduces to the bounds' bottom value.
							int bottom = top + pagerInfo.getBottom() - pagerInfo.getTop(); //px
							DisplayMetrics dm = Application.getInstance().getResources().getDisplayMetrics();
							// The view's context must be an Activity, or this cast throws on the
							// first touch down.
							Activity act = (Activity) getContext();
							int pagerTop = (int)(top * dm.density) + DisplayUtils.getStatusBarHeight(act);// dp to px
							int pagerBottom = (int)(bottom * dm.density) + DisplayUtils.getStatusBarHeight(act);// dp to px
							// Example: top 200, bottom 350, density 2, status bar 50 give pagerTop
							// 450 and pagerBottom 750. A touch down at Y 500 blocks parent
							// interception for the gesture.
							if(touchY > pagerTop && touchY < pagerBottom) {
								requestDisallowInterceptTouchEvent(true);
							} else {
								requestDisallowInterceptTouchEvent(false);
							}
						}
						break;
				}
				// Returning false lets the WebView still handle every event itself. Only
				// ACTION_DOWN is examined, so the decision holds for the rest of the gesture.
				return false;
			}
		});
	}
}
