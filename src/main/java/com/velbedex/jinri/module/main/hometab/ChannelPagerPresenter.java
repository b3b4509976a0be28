/*
 * Creates one FeedPresenter for each channel page when the adapter asks for that page, and keeps
 * them keyed by channel id. Page-change callbacks pass scroll state to HomeTabController and go
 * through onPageSelected2. That method tracks the current channel and presenter, and refreshes and
 * reports exposure for the page that comes into view. Resume, pause and destroy are passed on to
 * every live presenter. init has to run first, because it sets the host, pager and adapter that
 * all the other methods use.
 */
package com.velbedex.jinri.module.main.hometab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.velbedex.jinri.module.exportedui.view.ViewPagerEx;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.data.EmptyFeedDataProvider;
import com.velbedex.jinri.module.feed.data.FeedDataProvider;
import com.velbedex.jinri.module.feed.data.FollowFeedDataProvider;
import com.velbedex.jinri.module.feed.data.RankFeedDataProvider;
import com.velbedex.jinri.module.feed.presenter.CachePresenter;
import com.velbedex.jinri.module.feed.presenter.ChannelFeedPresenter;
import com.velbedex.jinri.module.feed.presenter.FeedPresenter;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.ChannelH5Presenter;
import com.velbedex.jinri.module.feed.view.ChannelH5View;
import com.velbedex.jinri.module.feed.view.DefaultChannelPresenter;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.ChannelManager;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the channel pager to one feed presenter per channel page: "tl_h5" is a web page, "tl_follow"
 * and "tl_rank" have their own providers, every other channel reads the timeline.
 */
public class ChannelPagerPresenter implements LifecycleCallbacks, ChannelPagerAdapter.PageProvider, TabHostContext {
    public Channel currentChannel;
    protected HomeTabController host;
    protected ViewPagerEx viewPager;
    protected ChannelPagerAdapter adapter;
    /**
     * Keyed by channel id, so a second page with the same id replaces the earlier entry, and that
     * earlier presenter stops getting lifecycle calls.
     */
    protected Map<String, FeedPresenter> presenters = new HashMap<>();
    protected FeedPresenter currentPresenter;
    /**
     * Position of the selected page; it is passed with every scroll-state change.
     */
    protected int currentIndex;

    public void init(HomeTabController host, ViewPagerEx viewPager, Bundle arguments) {
        this.host = host;
        this.viewPager = viewPager;
        adapter = new ChannelPagerAdapter();
        adapter.setPageProvider(this);
        adapter.setChannels(ChannelManager.getInstance().getChannels());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ChannelPagerPresenter.this.host.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                onPageSelected2(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Sends the scroll state with currentIndex as it was before this selection updates
                // it.
                ChannelPagerPresenter.this.host.onScrollChanged(state, currentIndex);
            }
        });
    }

    @Override
    public FeedChannelView createPage(int position) {
        // The channel comes from ChannelManager by position, not from the adapter, so the
        // adapter's list and the manager's list have to agree.
        Channel channel = ChannelManager.getInstance().getChannel(position);
        Activity activity = host.getActivity();
        FeedPresenter presenter;
        if ("tl_h5".equals(channel.getChannelId())) {
            presenter = new CachePresenter(this, new EmptyFeedDataProvider(channel), new ChannelH5Presenter(new ChannelH5View(activity)));
        } else {
            FeedDataProvider provider;
            if ("tl_follow".equals(channel.getChannelId())) {
                provider = new FollowFeedDataProvider(channel);
            } else if ("tl_rank".equals(channel.getChannelId())) {
                provider = new RankFeedDataProvider(channel);
            } else {
                provider = new BaseFeedDataProvider(channel);
            }
            presenter = new ChannelFeedPresenter(this, provider, new DefaultChannelPresenter(new BaseChannelView(activity)));
        }
        // Registered before the view is returned, so lifecycle calls reach the page as soon as it
        // exists.
        presenters.put(channel.getChannelId(), presenter);
        return presenter.getView();
    }

    @Override
    public void onPageSelected2(int position) {
        Channel channel = ChannelManager.getInstance().getChannel(position);
        // presenter is null when the page has not been created yet or the position has no channel.
        FeedPresenter presenter = channel == null ? null : presenters.get(channel.getChannelId());
        // A repeat call changes nothing. For example, setCurrentItem triggers the pager's own
        // onPageSelected and then calls this method again, and that second call returns here
        // without a second refresh.
        if (channel == currentChannel && presenter == currentPresenter) {
            return;
        }
        // Channels are compared by reference.
        boolean channelChanged = channel != currentChannel;
        currentIndex = position;
        currentChannel = channel;
        currentPresenter = presenter;
        // The host only hears about a new channel. When the page for the same channel is created
        // after it was selected, the next call only refreshes it and reports exposure.
        if (channelChanged) {
            host.onPageSelected(position);
            // 0 is ViewPager's idle scroll state, reported for the new position.
            host.onScrollChanged(0, position);
        }
        if (presenter != null) {
            presenter.refreshData(false, false);
            presenter.trackExposure();
        }
    }

    @Override
    public void onPageRemoved(int position) {
        Channel channel = ChannelManager.getInstance().getChannel(position);
        if (channel != null) {
            // Taken out of the map before it is destroyed, so later lifecycle calls skip it.
            FeedPresenter presenter = presenters.remove(channel.getChannelId());
            if (presenter != null) {
                presenter.onDestroy();
            }
        }
    }

    public void refreshCurrentForce() {
        if (currentPresenter != null) {
            // Only puts the current page's view into loading; does nothing before a page is
            // selected.
            currentPresenter.getView().setLoading(true);
        }
    }

    /**
     * The channel list changed: the pages follow it and the pager shows the given position.
     */
    public void selectChannel(int position) {
        adapter.setChannels(ChannelManager.getInstance().getChannels());
        setCurrentItem(position, false);
    }

    public void setCurrentItem(int position, boolean smooth) {
        viewPager.setCurrentItem(position, smooth);
        // Reads the position back because ViewPager clamps it to the adapter's range, and the
        // clamped page is the one that gets selected.
        onPageSelected2(viewPager.getCurrentItem());
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    @Override
    public Handler getHandler() {
        return host.getHandler();
    }

    @Override
    public PageType getPageType() {
        // Every page in this pager reports the feed-list cell type.
        return PageType.FEED_LIST_CELL;
    }

    @Override
    public void onResume() {
        for (FeedPresenter presenter : presenters.values()) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        for (FeedPresenter presenter : presenters.values()) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        for (FeedPresenter presenter : presenters.values()) {
            presenter.onDestroy();
        }
        // Cleared after destroying each presenter, so a second onDestroy destroys nothing twice.
        presenters.clear();
    }
}
