/*
 * Footer bar that shows one of several states: an error message, a "click to load more" prompt, an
 * "all shown" notice, free hint text, or a spinner with a wait message. init() inflates the base
 * layout into this FrameLayout and looks up the container and the two short text views. The
 * spinner sub-layout is only built the first time showLoadingWait runs, and is then added as a
 * child. Each show method first checks neverShow. The text states hide the spinner and notify the
 * hide listener, while the loading state hides both text views.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

public class LoadAndRetryBar extends FrameLayout {

    protected Context context;

    protected ActivityStack prefsStore;

    private OnHideListener hideListener;
    
    protected FrameLayout container;

    // 短的信息
    protected TextView shortTextView;

    protected TextView shortRssSubTextView;

    protected LinearLayout subLoadingLayout;

    protected ProgressBar progressBar;

    protected TextView loadingText;
    
    protected LayoutInflater inflater;
    
    /**
     * Set once the spinner sub-layout has been built and added, so later calls reuse the same
     * child instead of adding another.
     */
    protected boolean subLayoutInflated;
    
    public interface OnHideListener {
        public void onHide();
    }

    private boolean initialized = false;

    private int footerMarginVer = Application.getInstance().getResources().getDimensionPixelSize(
        R.dimen.rose_slideshow_comment_footer_empty_margin_ver);

    private int thisViewMarginHor = Application.getInstance().getResources().getDimensionPixelSize(
        R.dimen.load_and_retry_bar_thisview_margin_hor);

	private boolean isShown = false;
    
	protected Paint paint = new Paint();

    /**
     * When true, every show method returns without touching any view; the container keeps whatever
     * visibility it last had.
     */
    protected boolean neverShow;
    
    private int loadType;

    public LoadAndRetryBar(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public LoadAndRetryBar(Context context, int loadType) {
        super(context);
        this.context = context;
        this.loadType = loadType;
        init();
    }

    public LoadAndRetryBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor. The inflate call attaches the layout to this view, which is why
     * findViewById on this view finds the container and text views. onInitViews comes last so
     * subclasses can look up their own views after these exist.
     */
    public void init() {
        this.inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_layout_loading_bar_new, this, true);
        
        container = (FrameLayout) findViewById(R.id.loading_and_retry_bar);
        
        shortTextView = (TextView) findViewById(R.id.loading_textview_short);
        shortRssSubTextView = (TextView) findViewById(R.id.textview_short_rss_sub);
        
        prefsStore = ActivityStack.getInstance();

        onInitViews();
    }

    protected void onInitViews() {
    };

    /**
     * The sub-layout is inflated with no parent, so its XML layout params are not applied;
     * explicit MATCH_PARENT by WRAP_CONTENT params are passed when adding it instead. As the last
     * child, it is drawn above the earlier children.
     */
    protected void inflateSubLoadingLayout() {
        if(!subLayoutInflated) {
            subLayoutInflated = true;
            subLoadingLayout = (LinearLayout) inflater.inflate(R.layout.view_layout_loading_bar_sub_loading, null, false);
            progressBar = (ProgressBar) subLoadingLayout.findViewById(R.id.loading_progress);
            loadingText = (TextView) subLoadingLayout.findViewById(R.id.loading_textview);
            loadingText.setTextColor(getLoadingBarTextColor());

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
            addView(subLoadingLayout, layoutParams);
        }
    }
    
    private int getLoadingBarTextColor(){
        return context.getResources().getColor(R.color.loading_bar_text_color);
    }
    
    public OnHideListener getOnHideLoadingLayoutListener() {
        return hideListener;
    }

    public void setOnHideLoadingLayoutListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    /**
     * subLoadingLayout stays null until the first loading state, so the null check covers text
     * states shown before it. The hide listener is called on every text state, whether or not the
     * spinner was visible.
     */
    protected void hideLoadingLayout() {
        if (subLoadingLayout != null) {
            subLoadingLayout.setVisibility(View.GONE);
        }
        
        if (getOnHideLoadingLayoutListener() != null) {
            getOnHideLoadingLayoutListener().onHide();
        }
    }
    
    /**
     * Inflating first guarantees subLoadingLayout and loadingText exist before they are used here
     * and in showLoadingWait.
     */
    protected void showSubLoadingLayout(){
        inflateSubLoadingLayout();
        subLoadingLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Only this state clears the short text view's compound drawables; the other text states leave
     * any drawables in place.
     */
    public void showError() {
        if(!neverShow) {
            container.setVisibility(View.VISIBLE);
            hideLoadingLayout();
            shortTextView.setVisibility(View.VISIBLE);
            shortRssSubTextView.setVisibility(View.GONE);
            shortTextView.setText(getResources().getString(R.string.loading_error));
            shortTextView.setCompoundDrawables(null, null, null, null);
        }
    }

    public void showClickToLoadMore() {
        if(!neverShow) {
            container.setVisibility(View.VISIBLE);
            hideLoadingLayout();
            shortTextView.setVisibility(View.VISIBLE);
            shortTextView.setText(R.string.click_for_loading_more);
            shortRssSubTextView.setVisibility(View.GONE);
        }
    }

    public void showAllShown() {
        if(!neverShow) {
            container.setVisibility(View.VISIBLE);
            hideLoadingLayout();
            shortTextView.setVisibility(View.VISIBLE);
            shortRssSubTextView.setVisibility(View.GONE);
            shortTextView.setText(getResources().getString(R.string.all_has_show));
        }
    }

    /**
     * A null or empty hint makes the text view visible again but keeps its previous text.
     */
    public void showHint(String text) {
        if(!neverShow) {
            container.setVisibility(View.VISIBLE);
            hideLoadingLayout();
            shortTextView.setVisibility(View.VISIBLE);
            shortRssSubTextView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(text)) {
                shortTextView.setText(text);
            }
        }
    }

    /**
     * Relies on showSubLoadingLayout having created loadingText before setText is called.
     */
    public void showLoadingWait() {
        if(!neverShow) {
            container.setVisibility(View.VISIBLE);
            showSubLoadingLayout();
            shortTextView.setVisibility(View.GONE);
            shortRssSubTextView.setVisibility(View.GONE);
            loadingText.setText(R.string.loading_wait);
        }
    }
    
    public void hideContainer() {
        container.setVisibility(View.GONE);
    }

    /**
     * Hides the container whatever value is passed, so calling with false does not show it again;
     * the next show call does.
     */
    public void setNeverShow(boolean neverShow) {
    	this.neverShow = neverShow;
    	hideContainer();
    }
    
    public void setType(int type) {
    	this.loadType = type;
    }

    /**
     * Colours only the inner container, not this view. The null check covers any call made before
     * init has assigned the container.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }
}
