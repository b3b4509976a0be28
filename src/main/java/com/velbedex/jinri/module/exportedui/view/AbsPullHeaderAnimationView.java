/*
 * Declares the contract for a pull-to-refresh header view. Subclasses implement each animation
 * stage: start pull, release, show or hide refreshing, finish and reset. They also take height and
 * pull-percentage updates and a callback. The base class keeps a refreshing flag and a lastTime
 * value for subclasses. applySpecialTheme is an empty hook that subclasses may override.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 带下拉刷新动画的custom view
 */
public abstract class AbsPullHeaderAnimationView extends RelativeLayout {
    public interface PullHeadViewCallback {
    }

    protected long lastTime = -1;
    protected boolean refreshing = false;

    public AbsPullHeaderAnimationView(Context context) {
        super(context);
    }

    public AbsPullHeaderAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPullHeaderAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void setHeaderHeight(int height);

    public abstract void setPercentage(float percentage);

    public abstract void setPullHeadViewCallback(PullHeadViewCallback calllback);

    public abstract void startPullAnimation();

    public abstract void releasePullAnimation();

    public abstract void showRefreshingAnimation();

    public abstract void hideRefreshingAnimation();

    public abstract void finishRefreshAnimation();

    public abstract void resetPullAnimation();

    public void applySpecialTheme() {
    }

    /**
     * Only stores the flag and starts or stops no animation. Callers drive the visuals separately
     * through the abstract animation methods.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
}
