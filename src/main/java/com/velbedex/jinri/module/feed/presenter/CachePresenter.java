/*
 * Presenter for a channel whose content is shown by a ChannelH5Presenter view rather than a feed
 * list. It starts a provider load just after construction, and again whenever refreshData is
 * called with isRefresh true or the stored refresh time is 15 minutes or older. Each data callback
 * stamps the refresh time and makes the view load the channel. Paging, cache state and exposure
 * tracking are no-ops.
 */
package com.velbedex.jinri.module.feed.presenter;

import android.content.Context;
import android.os.Handler;

import com.velbedex.jinri.module.feed.data.CacheState;
import com.velbedex.jinri.module.feed.data.EmptyFeedDataProvider;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.view.ChannelH5Presenter;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.TabHostContext;
import com.velbedex.jinri.prefs.ConfigPrefs;

public class CachePresenter implements FeedPresenter {

    private ChannelH5Presenter feedView;
    private EmptyFeedDataProvider feedRepository;
    private TabHostContext homeTab;
    private Context context;
    private Handler handler;

    public CachePresenter(TabHostContext homeTab, EmptyFeedDataProvider feedRepository, ChannelH5Presenter feedView) {
        this.homeTab = homeTab;
        this.feedRepository = feedRepository;
        this.feedView = feedView;
        context = homeTab.getActivity();
        handler = homeTab.getHandler();
        this.feedView.bind(this);
        this.feedRepository.setListener(this);
        // Posting defers the first load until after the constructor returns. setRefreshing(true)
        // then always reaches loadData, because isRefresh is true.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        });
    }

    @Override
    public void onCacheState(CacheState state) {

    }

    @Override
    public void onFeedData(FeedRespData respData) {
        // Unlike BaseFeedPresenter, the time is stamped for every response without checking
        // isSuccess, and the response body itself is not passed on.
        ConfigPrefs.setRssLastRefreshItemsTime(System.currentTimeMillis(), feedRepository.getChannel().getChannelId());
        feedView.loadChannel(feedRepository.getChannel());
    }

    // The cached channel data is considered stale after 15 minutes.
    protected boolean isCacheExpired() {
        long lastRefreshTime = ConfigPrefs.getRssLastRefreshItemsTime(feedRepository.getChannel().getChannelId());
        return lastRefreshTime <= 0 || System.currentTimeMillis() - lastRefreshTime >= 900000L;
    }

    @Override
    public void setRefreshing(boolean isResume) {
        refreshData(true, isResume);
    }

    @Override
    public FeedChannelView getView() {
        return feedView;
    }

    @Override
    public void refreshData(boolean isVisible, boolean isRefresh) {
        // isVisible is ignored. A load runs on an explicit refresh, or when the last stamp is zero
        // or less, or is at least 900000 ms old.
        if (isCacheExpired() || isRefresh) {
            feedRepository.loadData(null);
        }
    }

    @Override
    public void setRefresh(Refresh refreshEnum) {

    }


    @Override
    public String getChannelId2() {
        return feedRepository.getChannel().getChannelId();
    }

    @Override
    public Channel getChannel() {
        return feedRepository.getChannel();
    }

    @Override
    public Handler getHandler() {
        // Reads the handler from homeTab on each call instead of returning the field stored in the
        // constructor.
        return homeTab.getHandler();
    }

    @Override
    public PageType getPageType() {
        // Callers receive no page type from this presenter and must handle null.
        return null;
    }


    @Override
    public void trackExposure() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }


    @Override
    public void onDestroy() {
        if (feedView != null) {
            feedView.onDestroy();
        }
        if (feedRepository != null) {
            feedRepository.release();
        }
    }



}
