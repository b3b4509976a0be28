/*
 * A clickable frame that switches between an animated loading image and a content view supplied by
 * a subclass to show follow status. Construction inflates the shared layout, gets the subclass
 * content from createContentView, centers it in the container and installs the click handler. An
 * integer state code (0 unfollowed, 1 followed, 2 mutual, 3 other) is recorded and passed to
 * overridable show methods, and each base version only hides the loader. setLoadingState hides the
 * content and starts the loading animation, which stays until a later state call replaces it.
 */
package com.velbedex.jinri.module.subscribe.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.SafeClickListener;
import com.velbedex.jinri.utils.tips.TipsToast;

public abstract class BaseAbsSubscribeView extends FrameLayout {

    /**
     * Holds the subclass content. INVISIBLE keeps its layout space while the loader is shown.
     */
    private FrameLayout container;

    protected ImageView loadingView;
    /**
     * Set by setSubscribeClickListener; taps are dropped while it is null.
     */
    private View.OnClickListener clickListener;

    /**
     * Last code passed to setSubscribedState, recorded before dispatch.
     */
    private int currentState;

    /**
     * Drawable ids read by setLoadingState(boolean) and by subclasses for backgrounds;
     * setLoadingConfig replaces all four.
     */
    public int loadingGrayRes = R.drawable.loading_gray;
    public int loadingWhiteRes = R.drawable.loading_white;
    public int subscribedBgRes = R.drawable.subscribe_red_bg;
    public int unsubscribedBgRes = R.drawable.subscribe_gray_bg;

    public BaseAbsSubscribeView(Context context) {
        this(context, null);
    }

    public BaseAbsSubscribeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseAbsSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs inside the super constructor chain, so a subclass override called from here runs
        // before that subclass's field initializers.
        initView(context);
    }

    private void initView(Context context) {
        // Attaches base_subscribe_view directly to this frame; the layout must contain loading_img
        // and subscribe_container_fl for the lookups below.
        LayoutInflater.from(context).inflate(R.layout.base_subscribe_view, this, true);
        loadingView = findViewById(R.id.loading_img);
        container = findViewById(R.id.subscribe_container_fl);
        // Virtual call into a subclass that is still being constructed.
        View content = createContentView();
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        container.addView(content, params);
        bindClick();
    }

    protected abstract View createContentView();

    /**
     * Argument order (gray, subscribed background, white, unsubscribed background) differs from
     * the field declaration order.
     */
    public void setLoadingConfig(int loadingGrayRes, int subscribedBgRes, int loadingWhiteRes, int unsubscribedBgRes) {
        this.loadingGrayRes = loadingGrayRes;
        this.subscribedBgRes = subscribedBgRes;
        this.loadingWhiteRes = loadingWhiteRes;
        this.unsubscribedBgRes = unsubscribedBgRes;
    }

    public ImageView getLoadingView() {
        return loadingView;
    }

    private void bindClick() {
        setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Taps are ignored while the loader is visible or no listener is set; with no
                // network an error toast is shown and the listener is not called.
                if (clickListener != null && loadingView.getVisibility() != View.VISIBLE) {
                    if (!NetStatusReceiver.isNetworkAvailable()) {
                        TipsToast.getInstance().showError(Application.getInstance().getString(R.string.string_http_data_nonet));
                    } else {
                        clickListener.onClick(v);
                    }
                }
            }
        });
    }

    /**
     * Records the code and then dispatches: 0 unfollowed, 1 followed, 2 mutual, 3 other. Any other
     * value is stored but changes nothing on screen.
     */
    protected void setSubscribedState(int subscribedState) {
        setCurrentState(subscribedState);
        switch (subscribedState) {
            case 0:
                showUnfollowed();
                break;
            case 1:
                showFollowed();
                break;
            case 2:
                showMutual();
                break;
            case 3:
                showOther();
                break;
            default:
                break;
        }
    }

    protected void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    public void setSubscribedState(boolean isSubscribed) {
        if (isSubscribed) {
            setSubscribedState(1);
        } else {
            setSubscribedState(0);
        }
    }

    /**
     * Mutual only when subscribed and relation is 2; for example (true, 2) gives 2, (true, 5)
     * gives 1, and (false, 2) gives 0.
     */
    public void setSubscribedState(boolean isSubscribed, int relation) {
        if (isSubscribed) {
            if (2 == relation) {
                setSubscribedState(2);
            } else {
                setSubscribedState(1);
            }
        } else {
            setSubscribedState(0);
        }
    }


    /**
     * 展示已关注
     */
    protected void showFollowed() {
        // Base versions only hide the loader; overrides draw their own content and call
        // showContainer, because setLoadingState left the container hidden.
        hideLoading();
    }

    /**
     * 展示未关注
     */
    protected void showUnfollowed() {
        hideLoading();
    }

    /**
     * 展示互相关注
     */
    protected void showMutual() {
        hideLoading();
    }

    /**
     * 展示其他
     */
    protected void showOther() {
        hideLoading();
    }

    /**
     * Stops the animation as well as hiding it; the cast sits in a try because the drawable may
     * not be an AnimationDrawable, and any failure is only logged.
     */
    protected void hideLoading() {
        loadingView.setVisibility(GONE);
        try {
            AnimationDrawable loadingView1 = (AnimationDrawable) loadingView.getDrawable();
            if (loadingView1 != null) {
                loadingView1.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadingState(boolean isToLogin) {
        // isToLogin true selects the gray animation, false the white one.
        int loadingColor = loadingGrayRes;
        if (!isToLogin) {
            loadingColor = loadingWhiteRes;
        }
        setLoadingState(loadingColor);
    }

    protected void setLoadingState(int res) {
        // The container is hidden first, then the image is shown and its frames started; the
        // container stays hidden until a show method calls showContainer.
        hideContainer();
        loadingView.setVisibility(VISIBLE);
        loadingView.setImageResource(res);
        try {
            AnimationDrawable loadingView1 = (AnimationDrawable) loadingView.getDrawable();
            loadingView1.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideContainer() {
        container.setVisibility(INVISIBLE);
    }

    protected void showContainer() {
        container.setVisibility(VISIBLE);
    }

    public void setSubscribeClickListener(OnClickListener listener) {
        // Re-installs the tap handler before storing the listener; the handler reads clickListener
        // at tap time, so the new listener applies either way.
        bindClick();
        clickListener = listener;
    }
}
