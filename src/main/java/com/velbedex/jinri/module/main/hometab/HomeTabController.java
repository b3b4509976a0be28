/*
 * Builds the home tab. It inflates the root layout, creates a top-bar presenter and a
 * channel-pager presenter, and registers both in a HomeTabGroup that forwards resume, pause and
 * destroy. It also wires bus events and click listeners between the two presenters. As their
 * HomeTabHost, it receives pager and scroll callbacks and relays them to the channel bar. The
 * refresh button forces a reload of the current channel and spins until a ChannelSelectEvent
 * arrives, and it is hidden on the tl_h5 channel. A shared preference flag decides whether the
 * channel bar container is refreshed on selection and scroll.
 */
package com.velbedex.jinri.module.main.hometab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.exportedui.view.CustomHorizontalScrollView;
import com.velbedex.jinri.module.exportedui.view.ViewPagerEx;
import com.velbedex.jinri.module.main.ChannelManager;
import com.velbedex.jinri.module.main.PresenterHost;
import com.velbedex.jinri.module.main.channelbars.channels.ChannelPlaceholder;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.statistics.server.track.TimelineTracker;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 主页tab controller
 */

public class HomeTabController extends HomeTabBase implements HomeTabHost {

    protected ChannelPagerPresenter channelPagerPresenter;

    protected TopBarPresenter topBarPresenter;

    protected HomeTabGroup homeTabGroup;

    protected RelativeLayout rootLayout;
    // 刷新按钮
    protected ImageView refreshButton;
    // 刷新按钮左侧边距，占屏幕总宽的比值
    protected double leftMarginRatio = 0.0833;
    // 刷新按钮底部边距，占屏幕总宽的比值
    protected double bottomMarginRatio = 0.1166;

    /**
     * Hold the time of the last container refresh triggered by scrolling and the time of the
     * current scroll event, for the 200 ms throttle.
     */
    protected long lastScrollTime = 0;
    protected long currentTime = 0;

    // Bus subscriptions made in bindEvents, ended in onDestroy.
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Static, so every controller shares one preferences handle; shouldShowTips loads it on first
     * use.
     */
    private static SharedPreferences prefs;
    private int refreshBtnWidth = Application.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.refresh_btn_width);
    private int refreshBtnHeight = Application.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.refresh_btn_height);

    @Override
    public void attach(PresenterHost host, Bundle arguments) {
        super.attach(host, arguments);

        // The views must exist before bindEvents runs, because bindEvents attaches listeners to
        // the refresh button and the channel bar.
        initViews();
        bindEvents();
    }

    private void initViews() {
        homeTabGroup = new HomeTabGroup();

        // Inflated without a parent; getView hands this root to whatever displays the tab.
        rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.home_tab_layout, null);

        refreshButton = (ImageView) rootLayout.findViewById(R.id.btn_refresh);
        layoutRefreshButton();

        TopActionBar actionBar = (TopActionBar) rootLayout.findViewById(R.id.top_action_bar);

        ViewPagerEx viewPager = (ViewPagerEx) rootLayout.findViewById(R.id.channel_view_pager);

        topBarPresenter = new TopBarPresenter();
        topBarPresenter.init(this, actionBar, arguments);

        channelPagerPresenter = new ChannelPagerPresenter();
        channelPagerPresenter.init(this, viewPager, arguments);

        // Listeners are called in registration order, so the top bar receives lifecycle calls
        // before the pager.
        homeTabGroup.addListener(topBarPresenter);
        homeTabGroup.addListener(channelPagerPresenter);

        // Opens on the tl_hot channel, which requires both presenters to be initialised first.
        selectChannel("tl_hot");
    }

    protected void layoutRefreshButton() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshButton.getLayoutParams();
        // Both margins are computed from the screen width. Example: on a 1080 px wide screen, the
        // left margin is (int)(1080 * 0.0833) = 89 px and the bottom margin is (int)(1080 *
        // 0.1166) = 125 px.
        params.leftMargin = (int) (DisplayUtils.getScreenWidth() * leftMarginRatio);
        params.bottomMargin = (int) (DisplayUtils.getScreenWidth() * bottomMarginRatio);
        refreshButton.setLayoutParams(params);
    }


    protected void bindEvents() {

        // Any channel selection stops the spin started by the refresh button.
        subscriptions.add(RxBus.getInstance().toObservable(ChannelSelectEvent.class)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object baseEvent) {
                        onEvent((ChannelSelectEvent) baseEvent);
                    }

                    public void onEvent(ChannelSelectEvent event) {
                        stopRefreshAnimation();
                    }
                }));

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a refresh-button event for the current channel, then forces that channel
                // to reload and starts the spin.
                TimelineTracker.trackChannelEvent(TimelineTracker.tlRefreshButtonCount, channelPagerPresenter.currentChannel.getChannelId());

                channelPagerPresenter.refreshCurrentForce();
                refreshChannels();
            }
        });


        // A RefreshEvent only refreshes the channel bar, and only when both the action bar and its
        // channel bar exist.
        subscriptions.add(RxBus.getInstance().toObservable(RefreshEvent.class)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object baseEvent) {
                        onEvent((RefreshEvent) baseEvent);
                    }

                    public void onEvent(RefreshEvent event) {
                        if (topBarPresenter.getActionBar()!=null && topBarPresenter.getActionBar().getChannelBarRss()!=null) {
                            topBarPresenter.getActionBar().getChannelBarRss().refresh();
                        }
                    }
                }));

        // A refresh coming from the channel bar becomes a selection of that position in the pager.
        topBarPresenter.getActionBar().getChannelBarRss().setOnChannelBarRefreshListener(new ChannelBarBase.RefreshListener() {
            @Override
            public void onRefresh(int position) {
                channelPagerPresenter.selectChannel(position);
            }
        });

        subscriptions.add(RxBus.getInstance().toObservable(ChannelPlaceholder.class)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object baseEvent) {
                        onEvent((ChannelPlaceholder) baseEvent);
                    }

                    public void onEvent(ChannelPlaceholder event) {
                        // A ChannelPlaceholder event scrolls the pager, with animation, to the
                        // channel bar's task position.
                        final int taskPosition = topBarPresenter.getActionBar().getChannelBarRss().getmTaskPosition();
                        channelPagerPresenter.setCurrentItem(taskPosition, true);
                    }
                }));

    }

    public void selectChannel(String channelId) {
        // The channel id is mapped to its ChannelManager index; the bar and then the pager
        // (without animation) move to that index, and after that the bar container is updated.
        int channelPosition = ChannelManager.getInstance().getChannelIndex(channelId);
        topBarPresenter.setActiveChannel(channelPosition);
        channelPagerPresenter.setCurrentItem(channelPosition, false);
        topBarPresenter.getActionBar().getChannelBarRss().setContainer();
    }

    protected void refreshChannels() {
        startRefreshAnimation();
    }

    private void startRefreshAnimation() {

        // Turns once about the icon's centre every 500 ms and repeats until cleared; the linear
        // interpolator keeps the speed even.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button stays unclickable while spinning and for 500 ms after the animation
                // reports its end, which blocks repeated taps during a refresh.
                refreshButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshButton.setClickable(true);
                    }
                }, 500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Clearing first replaces any spin still running instead of stacking a second one on top
        // of it.
        refreshButton.clearAnimation();
        refreshButton.startAnimation(rotateAnimation);
    }

    protected void stopRefreshAnimation() {
        refreshButton.clearAnimation();
    }

    protected void updateRefreshVisibility(int position) {
        Channel channel = ChannelManager.getInstance().getChannel(position);
        // The button is hidden only for the channel with id tl_h5; every other position shows it,
        // including a position with no channel.
        if (channel != null && "tl_h5".equals(channel.getChannelId())) {
            refreshButton.setVisibility(View.GONE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        topBarPresenter.getActionBar().getChannelBarRss().onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onScrollChanged(int l, int t) {
        // The horizontal and vertical scroll offsets are passed to the channel bar's
        // onPageSelected.
        topBarPresenter.getActionBar().getChannelBarRss().onPageSelected(l, t);
    }

    @Override
    public void onPageDestroyed(int position) {
        // When a page is destroyed, the pager is moved to that position without animation.
        channelPagerPresenter.setCurrentItem(position, false);
    }

    @Override
    public void onRefresh() {
        channelPagerPresenter.refreshCurrentForce();
    }

    @Override
    public void onPageSelected(final int position) {
        updateRefreshVisibility(position);
        // The listener is bound again on each selection; while tips are disabled, none is set.
        bindScrollListener();
        // Only while tips are enabled, the channel bar container is updated 500 ms after
        // selection. The check is repeated then, as a tip shown meanwhile disables tips.
        if (shouldShowTips()) {
            host.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (shouldShowTips()) {
                        topBarPresenter.getActionBar().getChannelBarRss().setContainer();
                    }
                }
            }, 500);
        }
    }

    private void bindScrollListener() {
        if (shouldShowTips()) {
            topBarPresenter.getActionBar().getChannelBarRss().setOnScrollChangedListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged2(int l, int t, int oldl, int oldt) {
                    if (shouldShowTips()) {
                        // Example: scroll events at 0, 150 and 250 ms after the last update
                        // refresh the container at 0 and 250 ms; the event at 150 ms is dropped.
                        currentTime = System.currentTimeMillis();
                        // 200ms 内最多刷新一次
                        if (currentTime - lastScrollTime > 200) {
                            topBarPresenter.getActionBar().getChannelBarRss().setContainer();
                            lastScrollTime = currentTime;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefreshDone() {
        // When a refresh completes, the host is finished.
        host.finish();
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Handler getHandler() {
        return host.getHandler();
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public void onResume() {
        homeTabGroup.onResume();
    }

    @Override
    public void onPause() {
        homeTabGroup.onPause();
    }

    @Override
    public void onDestroy() {
        homeTabGroup.onDestroy();
        // Ends all bus subscriptions made in bindEvents, so their handlers stop reaching this
        // controller.
        subscriptions.unsubscribe();
    }


    /**
     * Reads the status flag from the tip_sp preferences, which is true if it was never written;
     * the handle is cached in the static prefs field on first use.
     */
    boolean shouldShowTips() {
        if (prefs == null) {
            prefs = getActivity().getSharedPreferences("tip_sp", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("status", true);
    }

    public static void disableTips() {
        // Writes false synchronously with commit. It relies on prefs having been loaded by an
        // earlier shouldShowTips call, and through the shared handle it affects every controller.
        prefs.edit().putBoolean("status", false).commit();
    }

}
