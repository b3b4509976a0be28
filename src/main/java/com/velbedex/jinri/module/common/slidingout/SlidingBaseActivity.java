/*
 * Base activity that wraps its content in a SlidingLayout, so that a horizontal swipe can drag the
 * page away and close it. setContentView inflates the sliding wrapper, places the caller's content
 * inside it, and then wires up the mask, the shadow and the slide listener. applySlidingConfig
 * copies the current SlidingConfig values into those views, both during setup and whenever the
 * config-change broadcast arrives. When the panel opens fully, onPanelOpened marks the activity as
 * swiped out, and exitPreview then finishes it with a fade instead of the slide-out animation.
 */
package com.velbedex.jinri.module.common.slidingout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.prefs.SlidingConfig;
import com.velbedex.jinri.system.BroadcastHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.lib.skin.base.BaseFragmentActivity;

public abstract class SlidingBaseActivity extends BaseFragmentActivity implements
        SlidingLayout.PanelSlideListener, SwipeStateListener {
    /**
     * Becomes true only in onPanelOpened. exitPreview reads it to pick the fade-out transition
     * instead of applyExitTransition.
     */
    protected
    boolean swipedOut;

    private SlidingLayout slidingLayout;
    private BroadcastReceiver configChangeReceiver;
    /**
     * slidingDisabled must be set through setSlidingDisabled before setContentView runs. After
     * that point the wrapper layout has already been inflated. swipeEnabled keeps the last value
     * from onSwipeEnabledChange, so that a later applySlidingConfig computes the same result.
     */
    private boolean slidingDisabled, swipeEnabled;
    private View maskView;
    private GradientDrawable shadowDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs right after super.onCreate, so the push-left-in animation replaces the default open
        // animation of this activity.
        applyEnterTransition();
        if (DisplayUtils.isSwipeSupported()) {
            // The receiver exists only on devices where swipe is supported. onDestroy checks the
            // same condition and a non-null receiver before unregistering it.
            configChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.velbedex.jinri.slidingconfigchange".equals(intent.getAction())) {
                        // This can fire before setContentView has run. applySlidingConfig then
                        // skips each view that is still null.
                        applySlidingConfig();
                    }
                }
            };

            final IntentFilter intentFilter = new IntentFilter("com.velbedex.jinri.slidingconfigchange");
            BroadcastHelper.registerReceiverSafely(this, configChangeReceiver, intentFilter);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // When sliding is disabled the content goes straight to the window, and slidingLayout,
        // maskView and shadowDrawable stay null.
        if (slidingDisabled) {
            super.setContentView(layoutResID);
        } else {
            super.setContentView(R.layout.activity_sliding_back);

            slidingLayout = (SlidingLayout) findViewById(R.id.sliding_pane);
            // The layout is inflated with slidingLayout as its parent, so its root view is
            // attached as a child of the sliding pane.
            LayoutInflater.from(this).inflate(layoutResID, slidingLayout);
            isStatusBarOverlay();
        }
    }

    @Override
    public void setContentView(View view) {
        if (slidingDisabled) {
            super.setContentView(view);
        } else {
            super.setContentView(R.layout.activity_sliding_back);

            slidingLayout = (SlidingLayout) findViewById(R.id.sliding_pane);
            slidingLayout.addView(view);
            isStatusBarOverlay();
        }

    }

    /**
     * Shared setup for both setContentView overloads. It needs slidingLayout to be assigned
     * already, and it ends by applying the config so that the new views start with the current
     * settings.
     */
    private void isStatusBarOverlay() {
            maskView = findViewById(R.id.mask);
            slidingLayout.setSliderFadeColor(Color.TRANSPARENT);
            slidingLayout.setPanelSlideListener(this);

            // Keeps the GradientDrawable so that later config changes can resize the same shadow
            // instance.
            shadowDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.bg_slidinglayout_shadow);
            slidingLayout.setShadowDrawable(shadowDrawable);
            slidingLayout.setMaskView(maskView);
            applySlidingConfig();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelOpened(View panel) {
        // After onSlideOpened, exitPreview closes the activity. Setting swipedOut first makes that
        // exit use the fade.
        if (!slidingDisabled) {
            swipedOut = true;
            onSlideOpened();

            exitPreview();
        }
    }

    @Override
    public void onPanelClosed(View panel) {
    }

    @Override
    protected void onDestroy() {
        if (DisplayUtils.isSwipeSupported() && configChangeReceiver != null) {
            unregisterReceiver(configChangeReceiver);
        }
        super.onDestroy();
    }

    private void applySlidingConfig() {
        if (slidingLayout != null) {
            // Swiping is on when SlidingConfig.isSlidingDisabled() returns true or when
            // swipeEnabled is set. onSwipeEnabledChange uses the same expression.
            slidingLayout.setSwipeEnabled(SlidingConfig.isSlidingDisabled() || swipeEnabled);
            slidingLayout.setMinVelocity(SlidingConfig.getMinVelocity());
            slidingLayout.setDragOffsetPercent(SlidingConfig.getOffsetPercent());
            slidingLayout.setVelocityVisible(SlidingConfig.isShowVelocity());
            slidingLayout.setSlideAngle(SlidingConfig.getSlideTan());
        }

        if (maskView != null) {
            // black mask whose alpha channel comes from the configured ratio
            final int alpha = (int) (SlidingConfig.getMaskAlpha() * 255);
            // For example, a ratio of 0.5 gives (int) 127.5 = 127. Shifted left by 24 this gives
            // 0x7F000000: black at about half opacity.
            maskView.setBackgroundColor(alpha << 24);
        }

        if (shadowDrawable != null) {
            // The height is SCREEN_WIDTH, which is computed once in SlidingConstants. The width
            // comes from the config.
            shadowDrawable.setSize(SlidingConfig.getShadowWidth(), SlidingConstants.SCREEN_WIDTH);
        }
    }

    protected void applyEnterTransition() {
        overridePendingTransition(R.anim.push_left_in, R.anim.none);
    }

    protected void applyExitTransition() {
        overridePendingTransition(R.anim.none, R.anim.push_right_out);
    }

    public void exitPreview() {
        // overridePendingTransition is called right after finish() so that the chosen animation
        // applies to this close.
        finish();
        if (swipedOut) {
            overridePendingTransition(0, R.anim.fade_out_very_fast);
        } else {
            applyExitTransition();
        }
    }

    protected void setSlidingDisabled(boolean disabled) {
        slidingDisabled = disabled;
    }

    protected void onSlideOpened() {
    }

    @Override
    public void onSwipeEnabledChange(boolean enabled) {
        if (slidingLayout != null) {
            slidingLayout.setSwipeEnabled(SlidingConfig.isSlidingDisabled() || enabled);
        }
        // Stored after the layout update, so applySlidingConfig reuses this value on the next
        // config broadcast.
        swipeEnabled = enabled;
    }

    public boolean isSwipedOut() {
        return swipedOut;
    }
}
