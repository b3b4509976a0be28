/*
 * Joins the top bar's views to HomeTabController. Channel-bar taps either move the channel pager
 * or ask the host to refresh, the left title calls the host, and the right title opens the publish
 * layer or the login screen. Two RxBus subscriptions keep the user icon in step with login results
 * and the unread dot in step with unread events. onDestroy ends both subscriptions. init must run
 * before anything else uses the action bar.
 */
package com.velbedex.jinri.module.main.hometab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.main.ChannelManager;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.module.mediasource.view.PubEnterLayerView;
import com.velbedex.jinri.module.message.monitor.UnreadEvent;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Joins the home top bar: the avatar toggles the "me" drawer, the channel bar switches pages and a
 * tap on the selected channel refreshes it, the right icon opens the publish chooser (after login);
 * the avatar and unread dot follow login and messages.
 */
public class TopBarPresenter implements LifecycleCallbacks {
    protected HomeTabController host;
    protected TopActionBar actionBar;
    protected Subscription loginSubscription;
    protected Subscription messageSubscription;

    public void init(final HomeTabController host, TopActionBar actionBar, Bundle arguments) {
        this.host = host;
        this.actionBar = actionBar;
        // Starts the channel bar's first load.
        actionBar.getChannelBarRss().load();
        // The channel sync that the first load starts can end before HomeTabController listens for its
        // RefreshEvent; once the tab is attached, a list that changed meanwhile reaches bar and pager.
        host.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ChannelBarBase channelBar = TopBarPresenter.this.actionBar.getChannelBarRss();
                // Compared by reference: the bar refreshes only when the manager now holds a
                // different list object, not when the same list changed in place.
                if (channelBar.channelList != ChannelManager.getInstance().getChannels()) {
                    channelBar.refresh();
                }
            }
        });
        actionBar.getChannelBarRss().setOnChannelBarClickListener(new ChannelBarBase.ClickListener() {
            @Override
            public void onSelectedClick() {
                // Tapping the channel that is already selected asks the host to refresh instead of
                // switching pages.
                host.onRefresh();
            }

            @Override
            public void onChannelSelected(int index) {
                // Moves the pager without animation; the presenter's onPageSelected2 then updates
                // the current channel.
                host.channelPagerPresenter.setCurrentItem(index, false);
            }
        });
        actionBar.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the left title goes to the host's onRefreshDone.
                host.onRefreshDone();
            }
        });
        actionBar.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPublishEntry();
            }
        });
        updateUserIcon();
        // Kept so onDestroy can unsubscribe. Every login result, success or not, re-reads the
        // login state.
        loginSubscription = RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                updateUserIcon();
            }
        });
        messageSubscription = RxBus.getInstance().toObservable(UnreadEvent.class).subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // A silent unread event hides the dot; any other unread event shows it.
                TopBarPresenter.this.actionBar.getMsgTips().setVisibility(((UnreadEvent) event).silent ? View.GONE : View.VISIBLE);
            }
        });
    }

    protected void showPublishEntry() {
        // Without a usable account the login screen opens, and the publish layer is not shown
        // after login returns.
        if (!isLoggedIn()) {
            LoginActivity.launch(host.getActivity(), false);
        } else if (PubEnterLayerView.instance == null) {
            final PubEnterLayerView layer = new PubEnterLayerView(host.getActivity(), actionBar.getTitleRight());
            PubEnterLayerView.instance = layer;
            layer.setOnDismissListener(new PubEnterLayerView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the layer removes it and clears the instance so it can open
                    // again.
                    host.getRootLayout().removeView(layer);
                    PubEnterLayerView.instance = null;
                }
            });
            host.getRootLayout().addView(layer, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected boolean isLoggedIn() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        // A missing account or one that is not available counts as logged out.
        return userInfo != null && userInfo.isAvailable();
    }

    protected void updateUserIcon() {
        boolean loggedIn = isLoggedIn();
        actionBar.getUnLoginUserIcon().setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        actionBar.getUserIcon().setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        if (loggedIn) {
            // The head URL comes from the stored account, with comment_head_normal passed as the
            // fallback image.
            actionBar.getUserIcon().setUrl(ImageRequestBuilder2.forSource(UserInfoHolder.getInstance().getUserInfo().getHeadurl(), null, null, R.drawable.comment_head_normal).build2());
        }
    }

    public TopActionBar getActionBar() {
        return actionBar;
    }

    public void setActiveChannel(int index) {
        actionBar.getChannelBarRss().setActive(index);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Null when init never ran; the isUnsubscribed check skips a subscription that has already
        // ended.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        if (messageSubscription != null && !messageSubscription.isUnsubscribed()) {
            messageSubscription.unsubscribe();
        }
    }
}
