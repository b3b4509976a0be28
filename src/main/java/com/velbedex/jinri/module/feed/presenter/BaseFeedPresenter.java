/*
 * Drives one feed channel screen. It binds itself to the view and registers as the data provider's
 * listener, asks the provider for cached content during construction, and then turns refresh and
 * load-more requests into provider loads. Provider callbacks are re-posted to the tab's handler
 * before they touch the view. An AtomicBoolean lets only one refresh or load-more run at a time,
 * and it is cleared once feed data has been handed to the view. Deletion events from the RxBus go
 * to both provider and view until onDestroy unsubscribes.
 */
package com.velbedex.jinri.module.feed.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.data.CacheState;
import com.velbedex.jinri.module.feed.data.FeedDataProvider;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.TabHostContext;
import com.velbedex.jinri.module.statistics.server.track.TimelineTracker;
import com.velbedex.jinri.prefs.ConfigPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

public abstract class BaseFeedPresenter implements FeedPresenter {

    /**
     * Holds the RxBus subscription so onDestroy can drop it; events that arrive after that are no
     * longer delivered.
     */
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    protected FeedChannelView<BaseChannelView> view;
    protected FeedDataProvider dataSource;
    protected Context context;
    protected TabHostContext homeTab;
    protected Handler handler;
    /**
     * True from the moment setRefresh starts a REFRESH or LOADMORE request until the posted
     * onFeedData runnable has updated the view.
     */
    protected AtomicBoolean isBusy;

    public BaseFeedPresenter(TabHostContext homeTab, FeedDataProvider dataSource, FeedChannelView<BaseChannelView> view) {
        this.homeTab = homeTab;
        this.dataSource = dataSource;
        this.view = view;
        context = homeTab.getActivity();
        handler = homeTab.getHandler();

        // The view and listener are wired before loadFromCache runs, so any cache callback the
        // provider makes during that request already reaches this presenter.
        this.view.bind(this);
        this.dataSource.setListener(this);
        isBusy = new AtomicBoolean(false);
        subscribeToDeleteEvents();
        loadFromCache();
    }

    protected void subscribeToDeleteEvents() {
        // observeOn moves delivery to the Android main thread, so onDeleteFeed may touch the view
        // directly.
        subscriptions.add(RxBus.getInstance().toObservable(DeleteFeedSucEvent.class).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<DeleteFeedSucEvent>() {
            @Override
            public void call(DeleteFeedSucEvent event) {
                onDeleteEvent(event);
            }

            public void onDeleteEvent(DeleteFeedSucEvent event) {
                onDeleteFeed(event);
            }
        }));
    }

    protected void onDeleteFeed(DeleteFeedSucEvent event) {
        if (event != null) {
            UploadLogger.logDebug("deleteFeed", "deleteFeed prsenter event:" + event + " channel:" + getChannel().getChannelId());
            // Events with a null or empty feedId are logged but not applied. The provider's list
            // is updated before the view's.
            if (!TextUtils.isEmpty(event.feedId)) {
                dataSource.onDeleteFeed(event);
                view.onDeleteFeed(event);
            }
        }
    }

    protected void loadFromCache() {
        FeedRequest request = new FeedRequest();
        // A CACHE request goes through onRequest rather than loadData and does not take the busy
        // flag. A NO_CACHE answer later triggers a real refresh through onCacheState.
        request.refresh = Refresh.CACHE;
        dataSource.onRequest(request);
    }

    @Override
    public void setRefreshing(boolean isResume) {
        refreshData(true, isResume);
    }

    @Override
    public void refreshData(boolean isVisible, boolean isRefresh) {
        // Only the first branch that matches runs. A visible call only clears the loading state. A
        // hidden call with isRefresh true starts a REFRESH through the busy gate. A hidden call
        // that is not a refresh clears loading only when the cache has expired. setRefreshing
        // always passes isVisible true, so it takes the first branch.
        if (isVisible) {
            view.setLoading(false);
        } else if (isRefresh) {
            setRefresh(Refresh.REFRESH);
        } else if (isCacheExpired()) {
            view.setLoading(false);
        }
    }

    // The cached channel data is considered stale after 15 minutes.
    protected boolean isCacheExpired() {
        long lastRefreshTime = ConfigPrefs.getRssLastRefreshItemsTime(dataSource.getChannel().getChannelId());
        // A stored time of zero or less counts as expired. With a last refresh at T, a check at
        // T+899999 ms returns false and a check at T+900000 ms returns true.
        return lastRefreshTime <= 0 || System.currentTimeMillis() - lastRefreshTime >= 900000L;
    }

    @Override
    public void setRefresh(Refresh refreshEnum) {
        UploadLogger.logDebug("channelpage", "channel:" + dataSource.getChannel().getChannelId() + " getData refresh:" + refreshEnum + " isbusy:" + isBusy);
        // compareAndSet lets only the first caller through while a load is pending. Later calls
        // are dropped, not queued.
        if (isBusy.compareAndSet(false, true)) {
            switch (refreshEnum) {
                case REFRESH:
                    requestRefresh();
                    break;
                case LOADMORE:
                    requestLoadMore();
                    break;
                // CACHE and REFRESH_ALL issue no request here, so the flag is released at once.
                // Otherwise no later callback would clear it.
                default:
                    isBusy.set(false);
                    break;
            }
        }
    }

    protected void requestRefresh() {
        TimelineTracker.trackChannelAction(TimelineTracker.tlDropdownCount, getChannel().getChannelId());

        FeedRequest request = new FeedRequest();
        request.refresh = Refresh.REFRESH;
        dataSource.loadData(request);
    }

    protected void requestLoadMore() {
        FeedRequest request = new FeedRequest();
        request.refresh = Refresh.LOADMORE;
        dataSource.loadData(request);
    }

    @Override
    public void onCacheState(final CacheState state) {

        // The check runs later on the handler thread. NO_CACHE turns into refreshData(false,
        // true), which starts a REFRESH through setRefresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == CacheState.NO_CACHE) {
                    UploadLogger.logDebug("channelpage", "channel:" + dataSource.getChannel().getChannelId() + " onCacheState no cache,  start req");
                    refreshData(false, true);
                }
            }
        });
    }

    @Override
    public void onFeedData(final FeedRespData data) {

        // Only a successful response moves the refresh time forward, which is what isCacheExpired
        // reads. The write happens on the calling thread, before the view update is posted.
        if (data.isSuccess) {
            ConfigPrefs.setRssLastRefreshItemsTime(System.currentTimeMillis(), dataSource.getChannel().getChannelId());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                view.onFeedData(data);
                // The flag is released only after the view has consumed the data, so a new request
                // cannot start before the previous result is shown.
                isBusy.set(false);
            }
        });
    }

    @Override
    public String getChannelId2() {
        return dataSource.getChannel().getChannelId();
    }

    @Override
    public Channel getChannel() {
        return dataSource.getChannel();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public PageType getPageType() {
        return homeTab.getPageType();
    }

    @Override
    public FeedChannelView getView() {
        return view;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void trackExposure() {
        // The current channel is set before the visible items and the view stat are tracked for
        // the same channel id.
        TimelineTracker.setCurrentChannel(getChannel().getChannelId());
        TimelineTracker.trackVisibleFeedItems(view.getChannelView().getListView(), view.getAdapter(), getChannel().getChannelId());
        TimelineTracker.trackChannelStat(TimelineTracker.tlAllView, getChannel().getChannelId());
    }

    @Override
    public void onDestroy() {
        // Each resource is null-checked, and the subscription is only unsubscribed if it is still
        // active.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        if (view != null) {
            view.onDestroy();
        }
        if (dataSource != null) {
            dataSource.release();
        }

    }

}
