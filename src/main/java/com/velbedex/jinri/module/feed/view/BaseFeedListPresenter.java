/*
 * Runs a pull-to-refresh feed list. Once bind links it to a FeedPresenter, it builds the recycler
 * view, adapter, listeners, tip controller and praise helpers, then listens on RxBus for
 * comment-count and praise events. Each response reaches onFeedData, which merges it into the
 * adapter according to its refresh kind, settles the pull header, shows a new-count tip, switches
 * the empty view and sets the footer. Cell clicks open profiles, details, image or video previews
 * and the share list. Praise and count changes are rebound into the visible cell that shows the
 * matching feed, and the adapter's list is the shared state that every lookup, delete and merge
 * works on.
 */
package com.velbedex.jinri.module.feed.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.SimpleDetailIntent;
import com.velbedex.jinri.module.detail.simple.comment.PraiseEvent;
import com.velbedex.jinri.module.detail.simple.comment.PraiseHelper;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.video.VideoPreViewActivity;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.ImagePreviewActivity;
import com.velbedex.jinri.module.exportedui.recyclerview.ExRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullToRefreshRecyclerLayout;
import com.velbedex.jinri.module.feed.FeedPraiseManager;
import com.velbedex.jinri.module.feed.ShareHelper;
import com.velbedex.jinri.module.feed.data.ActivityRouter;
import com.velbedex.jinri.module.feed.event.ChannelIdEvent;
import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.event.FeedCommentCountEvent;
import com.velbedex.jinri.module.feed.event.FeedPraiseEvent;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.presenter.FeedPresenter;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.feed.view.cell.CellSizes;
import com.velbedex.jinri.module.feed.view.cell.CellViewHolder;
import com.velbedex.jinri.module.feed.view.cell.FeedCell;
import com.velbedex.jinri.module.feed.view.cell.GifView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.h5.H5Activity;
import com.velbedex.jinri.module.h5.H5Launcher;
import com.velbedex.jinri.module.main.hometab.ChannelSelectEvent;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.module.statistics.server.track.TimelineTracker;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.activity.UserCenterActivity;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * T is the channel view that supplies the context, the root pull-to-refresh layout and the empty
 * view. Because the class implements the praise and channel callback interfaces, it passes itself
 * to the adapter and to both praise helpers.
 */
public abstract class BaseFeedListPresenter<T extends BaseChannelView> implements PraiseHelper.PraiseCallback, FeedPraiseManager.PraiseListener, FeedChannelView {


    @Override
    public View getView() {
        return getChannelView();
    }

    /**
     * Set once in the constructor, and the source of the context, list layout and empty view used
     * everywhere below.
     */
    protected T view;

    /**
     * Null until bind copies it from the feed presenter, and then shared with both praise helpers,
     * the tip runnable and the delayed footer check.
     */
    protected Handler handler;
    /**
     * Created in the constructor so onDestroy can always end it. It collects the three RxBus
     * subscriptions made in subscribeEvents.
     */
    protected CompositeSubscription subscriptions;
    protected Context context;
    protected FeedPresenter feedPresenter;
    protected PullRefreshRecyclerView recyclerView;
    protected PullToRefreshRecyclerLayout refreshLayout;
    protected FeedRecyclerAdapter feedAdapter;
    protected RefreshTopTipsController tipView;
    protected FeedPraiseManager feedItemHelper;
    protected PraiseHelper commentPresenter;
    /**
     * True while the empty view sits in the footer slot in place of the normal foot view;
     * hideEmptyView reads it so the swap back is done only once.
     */
    protected boolean emptyShown;
    /**
     * Every registered callback is invoked on each scroll-state change and on each scroll step.
     */
    private List<GifView.ScrollCallback> gifCallbacks = new ArrayList<>();

    /**
     * The helpers need the handler, so this must run after bind has set it; bind calls it after
     * the other init steps.
     */
    protected void initPresenters() {
        feedItemHelper = new FeedPraiseManager(context, handler, view, this);
        commentPresenter = new PraiseHelper(context, handler, view, this);
    }

    @Override
    public T getChannelView() {
        return view;
    }

    /**
     * Only view-derived state is set here, and everything that touches the list waits for bind.
     */
    public BaseFeedListPresenter(T view) {
        this.subscriptions = new CompositeSubscription();
        this.view = view;
        this.context = view.getContext();
        this.emptyShown = false;
    }

    /**
     * The order matters: the handler comes first for initPresenters, the recycler view must exist
     * before the adapter, listeners and tip view attach to it, and the subscriptions come last
     * because they bind to the recycler view's lifecycle.
     */
    @Override
    public void bind(FeedPresenter feedPresenter) {
        this.feedPresenter = feedPresenter;
        this.handler = feedPresenter.getHandler();
        initRecyclerView();
        initAdapter();
        initListeners();
        initTipView();
        initPresenters();
        subscribeEvents();
    }

    protected void initRecyclerView() {
        refreshLayout = view.getListRootLayout();
        refreshLayout.setNeedLBorder(false);
        recyclerView = refreshLayout.getPullToRefreshRecyclerView();
        recyclerView.setmNeedPreLoad(true);
        recyclerView.setCustomizedTag(0);
        // The list starts with no load-more listeners and with auto loading off; more data is
        // requested by a footer click or by the delayed check in updateFootState.
        recyclerView.clearLoadMoreListeners();
        recyclerView.setFooterType(2);
        if (recyclerView.getFootView() != null) {
            recyclerView.getFootView().setType(2);
        }
        recyclerView.setFootVisibility(true);
        // The pull time tag is keyed by the channel id, so each channel keeps its own value.
        recyclerView.setPullTimeTag(feedPresenter.getChannelId2());
        // The header is reset to its normal state only once it has a measured height above zero.
        if (recyclerView.getHeaderView() != null && recyclerView.getHeaderView().getMeasuredHeight() > 0) {
            recyclerView.setNormalState();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // With no item animator, notifyDataSetChanged and the in-place cell rebinds below appear
        // without animation.
        recyclerView.setItemAnimator(null);
        // State 3 is the same value the retry button sets before refreshing; showContent and
        // showEmptyView later set it to 0.
        refreshLayout.setState2(3);
        recyclerView.setAutoLoading(false);
    }


    /**
     * Each of the three event types gets a subscription bound to the recycler view, so it ends
     * when that view detaches. Each also delivers on the main thread, because the handlers touch
     * views, and is added to subscriptions for onDestroy.
     */
    protected void subscribeEvents(){
        subscriptions.add(RxBus.getInstance().toObservable(FeedCommentCountEvent.class)
                .compose(RxLifecycleAndroid.bindView(recyclerView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                             @Override
                             public void call(Object o) {
                                 onCommentCountChanged((FeedCommentCountEvent) o);
                             }
                         }
                ));

        subscriptions.add(RxBus.getInstance().toObservable(FeedPraiseEvent.class)
                .compose(RxLifecycleAndroid.bindView(recyclerView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                             @Override
                             public void call(Object o) {
                                 onFeedPraiseChanged((FeedPraiseEvent) o);
                             }
                         }
                ));
        subscriptions.add(RxBus.getInstance().toObservable(PraiseEvent.class)
                .compose(RxLifecycleAndroid.bindView(recyclerView))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                             @Override
                             public void call(Object o) {
                                 onCommentPraised((PraiseEvent) o);
                             }
                         }
                ));
    }

    /**
     * The count is stored as text, so 12 becomes "12", and only a matching cell that is currently
     * attached is redrawn.
     */
    protected void onCommentCountChanged(FeedCommentCountEvent event) {
        RawFeedItem item = findItem(event.feedId);
        if (item != null) {
            item.comment_count = String.valueOf(event.commentCount);
            updateCellItem(item);
        }
    }

    /**
     * Only the feed's hot comments are searched, and the first comment whose replyId matches takes
     * the new count and flag. Only that feed's hot-comment section is redrawn, and feeds without
     * hot comments are left alone.
     */
    protected void onCommentPraised(PraiseEvent event) {
        RawFeedItem item = findItem(event.feedId);
        if (item != null) {
            List<CommentItem> hotCommentItems = item.hot_comments;
            if (hotCommentItems != null && hotCommentItems.size() > 0) {
                for (CommentItem commentItem : hotCommentItems) {
                    if (commentItem.replyId.equals(event.replyId)) {
                        commentItem.praiseCount = event.praiseCount;
                        commentItem.hasPraised = event.hasPraised;
                        updateCellPraise(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the count and flag onto the cached item, then redraws its action bar if the cell is
     * on screen.
     */
    protected void onFeedPraiseChanged(FeedPraiseEvent event) {
        RawFeedItem item = findItem(event.feedId);
        if (item != null) {
            item.praiseCount = event.praiseCount;
            item.hasPraised  = event.hasPraised;
            updateCellItem(item);
        }
    }


    @Override
    public void onDeleteFeed(DeleteFeedSucEvent deleteFeedSucEvent) {
        // i counts the entries before the removed feed, so after removal index i holds the entry
        // that followed it. For example, in [A, divider, B], deleting A leaves i at 0, which now
        // holds the divider. If no feed matches, deleteSuc stays false and no divider is touched.
        int i = 0;
        boolean deleteSuc = false;
        List<RawFeedItem> rawFeedItemList = feedAdapter.getDataList();
        Iterator<RawFeedItem> iterator = rawFeedItemList.iterator();
        while (iterator.hasNext()) {
            RawFeedItem item = iterator.next();
            if (item.feedId.equals(deleteFeedSucEvent.feedId)) {
                iterator.remove();
                deleteSuc = true;
                break;
            }
            i++;
        }
        // drop the divider that directly followed the deleted feed
        if (deleteSuc && i < rawFeedItemList.size()) {
            RawFeedItem dividerItem = rawFeedItemList.get(i);
            if (dividerItem.feedId.equals("divider_id")) {
                rawFeedItemList.remove(i);
            }
        }
        // The log line records the outcome even when no feed matched, and the list is redrawn and
        // the empty state rechecked in both cases.
        UploadLogger.prependLog("deleteFeed", "deleteFeed binder feedid:" + deleteFeedSucEvent.feedId + " channel:" + getName() + " suc:" + deleteSuc);
        feedAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public FeedRecyclerAdapter getAdapter() {
        return feedAdapter;
    }

    protected void initTipView() {
        tipView = new RefreshTopTipsController(view, recyclerView);
    }

    /**
     * Registering this presenter as the adapter callback is what routes cell taps to the click
     * methods below.
     */
    public void initAdapter() {
        feedAdapter = new FeedRecyclerAdapter(context, recyclerView);
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.setCallback(this);
    }

    /**
     * Guarded because it can be called before bind has created the recycler view.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (recyclerView != null) {
            recyclerView.refreshIfIdle(isLoading);
        }
    }

    /**
     * Only hands the refresh kind to the feed presenter; the result comes back later through
     * onFeedData.
     */
    protected void requestRefresh(Refresh refresh) {
        feedPresenter.setRefresh(refresh);
    }

    public void initListeners() {
        refreshLayout.setRetryButtonClickedListener(new View.OnClickListener()

                                                    {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // When offline, a toast is shown and the layout
                                                            // state and data stay as they are.
                                                            if (NetStatusReceiver.isNetworkAvailable()) {
                                                                refreshLayout.setState2(3);
                                                                requestRefresh(Refresh.REFRESH);
                                                            } else {
                                                                TipsToast.getInstance().showText(Application.getInstance().getResources().getString(R.string.string_http_data_nonet));
                                                            }
                                                        }
                                                    }
        );
        recyclerView.setOnRefreshListener(new PullRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean isFirstRefresh) {
                requestRefresh(Refresh.REFRESH);
            }
        });
        recyclerView.setOnClickFootViewListener(new PullRefreshRecyclerView.OnClickFootViewListener() {
            @Override
            public void onFootViewClick() {
                requestRefresh(Refresh.LOADMORE);
            }
        });

        // Scroll-state changes and each scroll step both notify the gif callbacks.
        recyclerView.setOnScrollPositionListener(new PullRefreshRecyclerView.OnScrollPositionListener() {
            @Override
            public void onScrollStateChange(ExRecyclerView parent, int state) {
                onScrollCallbacks();
            }

            @Override
            public void onScrolled(ExRecyclerView parent, int firstVisible, int visibleCount, int totalCount) {
                onScrollCallbacks();
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * Merging comes first so the empty check and the footer see the new list. showNewCountTip
     * posts its work to the handler, so it runs after this method returns. The channel-select
     * event is posted even for failed responses.
     */
    @Override
    public void onFeedData(final FeedRespData data) {
        handleRefreshResult(data);
        handleRefreshWithScroll(data);
        showNewCountTip(data);
        updateEmptyState();
        updateFootState(data);
        RxBus.getInstance().post(new ChannelSelectEvent(feedPresenter.getChannel().getChannelId()));
    }

    /**
     * A failed response leaves the list untouched. REFRESH_ALL replaces the data, REFRESH removes
     * dividers and puts the new items on top, and any other kind, such as LOADMORE, appends.
     */
    protected void handleRefreshResult(FeedRespData data) {
        if (data.isSuccess) {
            if (data.request.refresh == Refresh.REFRESH_ALL) {
                feedAdapter.replaceData(data.feedTimeLine);
            } else if (data.request.refresh == Refresh.REFRESH) {
                // Every existing divider entry is removed before the new items are prepended.
                removeDividerItem();
                feedAdapter.prependData(data.feedTimeLine);
            } else {
                feedAdapter.appendData(data.feedTimeLine);
            }
            feedAdapter.notifyDataSetChanged();
        }
    }

    protected void removeDividerItem() {
        removeItemsById("divider_id");
    }

    /**
     * Removes every entry with a matching id, not just the first, and skips null entries or
     * entries without an id.
     */
    private void removeItemsById(String feedId) {
        List<RawFeedItem> feedItems = feedAdapter.getDataList();
        if (feedItems != null && feedItems.size() > 0) {
            Iterator<RawFeedItem> iter = feedItems.iterator();
            while (iter.hasNext()) {
                RawFeedItem item = iter.next();
                if (item == null || item.feedId == null) {
                    continue;
                }
                if (item.feedId.equals(feedId)) {
                    iter.remove();
                }
            }
        }
    }

    protected void updateEmptyState() {
        if (feedAdapter.getDataList() != null && feedAdapter.getDataList().size() > 0) {
            showContent();
        } else {
            showEmpty();
        }
    }

    /**
     * hasMore only counts when the request was not a load-more or the load-more brought items. For
     * example, a load-more with hasMore true and zero items gets the no-more footer. A failed
     * response leaves the footer alone but still schedules the check below.
     */
    protected void updateFootState(FeedRespData data) {
        if (data.isSuccess) {
            if (data.hasMore && (data.request.refresh != Refresh.LOADMORE || (data.feedTimeLine != null && data.feedTimeLine.size() > 0))) {
                recyclerView.setFootVisibility(true);
                recyclerView.setFootViewAddMore(true, true, false);
            } else {
                recyclerView.setFootVisibility(true);
                recyclerView.setFootViewAddMore(true, false, false);

            }
        }
        // After 300 ms the load-more check is rerun with the first visible position, the span to
        // the last visible one and the total count. For example, first 3 and last 9 give a span of
        // 6. Any exception is caught and printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView != null)
                        recyclerView.onScrolledLoadMore(recyclerView, recyclerView.getFirstVisiblePosition(), recyclerView.getLastVisiblePosition() - recyclerView.getFirstVisiblePosition(), recyclerView.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    public void showContent() {
        hideEmptyView();
        refreshLayout.setState2(0);
    }


    public void showEmpty() {
        showEmptyView();
    }

    /**
     * Acts only when the list has data and the empty view is showing; it then puts the normal foot
     * view back in the footer slot.
     */
    public void hideEmptyView() {
        if (feedAdapter != null) {
            List<RawFeedItem> rawFeedItemList = feedAdapter.getDataList();
            boolean empty = (rawFeedItemList == null || rawFeedItemList.size() <= 0);
            if (!empty) {
                if (emptyShown) {
                    emptyShown = false;
                    recyclerView.removeFooterView(view.getBaseEmptyView());
                    recyclerView.addFooterView(recyclerView.getFootView());
                }
            }
        }
    }

    /**
     * The empty view is sized to the layout's measured height. The page published by the user and
     * the tl_follow channel get their own tip or image, and other channels get the default tip. It
     * replaces the foot view as the footer, and tapping it refreshes.
     */
    public void showEmptyView() {
        BaseEmptyView baseEmptyView = view.getBaseEmptyView();
        baseEmptyView.setShowHeight(refreshLayout.getMeasuredHeight());
        if (feedPresenter.getPageType() == PageType.MY_PUB_FEED_LIST) {
            baseEmptyView.setEmptyTips(context.getResources().getString(R.string.mypub_empty_tips));
        } else if (feedPresenter.getChannel().getChannelId().equals("tl_follow")) {
            baseEmptyView.setSubEmptyImg(R.drawable.subscribe_empty);
        } else {
            baseEmptyView.setEmptyTips(context.getResources().getString(R.string.feed_empty_tips));
        }
        recyclerView.setFootViewAddMore(true, false, false);
        recyclerView.removeFooterView(recyclerView.getFootView());
        recyclerView.addFooterView(baseEmptyView);
        refreshLayout.setState2(0);
        baseEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyRetry();
            }
        });
        emptyShown = true;
    }

    /**
     * Calls the feed presenter directly rather than going through requestRefresh.
     */
    public void onEmptyRetry() {
        feedPresenter.refreshData(true, true);
    }


    /**
     * Runs on the handler after onFeedData finishes, and only for REFRESH responses. A
     * scroll-triggered refresh reruns the header handling instead of showing a tip. Otherwise a
     * count of zero or less shows the fixed no-update text only on success, and a positive count
     * shows a text with that number, for example 7.
     */
    public void showNewCountTip(final FeedRespData data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data.request.refresh == Refresh.REFRESH) {
                    if (data.request.fromScroll) {
                        handleRefreshWithScroll(data);
                    } else {
                        String tip = "";
                        if (data.validItemCount <= 0) {
                            if (data.isSuccess) {
                                tip = "暂时没有更新，稍后回来";
                            }
                        } else {
                            tip = "刚刚又更新了"
                                    + data.validItemCount
                                    + "条";
                        }
                        if (!TextUtils.isEmpty(tip)) {
                            tipView.showTips(null, tip, null, false, true, "");
                        }
                    }
                }
            }
        });
    }

    /**
     * A failure resets the header with false. On success the header pauses only for a REFRESH that
     * did not come from scrolling, and every other case resets it with true.
     */
    protected void handleRefreshWithScroll(FeedRespData data) {
        if (!data.isSuccess) {
            recyclerView.resetHeader(false);
        } else {
            // Example: if the tips view measures 10 px high, the header pauses at a height of 6 px.
            // Any result of 4 or less resets the header instead.
            int lastVisibleFeed = tipView.getTipsView().measureHeight(0) - 4;
            if (lastVisibleFeed > 0 && data.request.refresh == Refresh.REFRESH && !data.request.fromScroll) {
                recyclerView.pauseRefresh(lastVisibleFeed, true);
            } else {
                recyclerView.resetHeader(true);
            }
        }
    }

    /**
     * Fast repeat taps are ignored, and tapping the current user's own avatar does nothing.
     * Otherwise the author's user_info is passed as a Serializable extra, so the cast needs it to
     * implement Serializable.
     */
    @Override
    public void onAvatarClick(View view, int position) {
        if (!DisplayUtils.isFastClick()) {
            feedPresenter.getChannel().getChannelId();
            RawFeedItem item = feedAdapter.getItem(position);
            if (TextUtils.equals(UserCenterManager.getInstance().getUserId(), item.user_info.userId)) {
                return;
            }
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra("type_center", 0)
                    .putExtra("key_user_id", (Serializable) item.user_info);
            context.startActivity(intent);
        }
    }

    /**
     * Cell type 0 is tracked and opened in the web or native detail screen, as ActivityRouter
     * chooses from the article type. Cell type 1 starts a refresh through setLoading, and any
     * other type does nothing.
     */
    @Override
    public void onCellClick(View view, int position) {
        if (!DisplayUtils.isFastClick()) {
            String channelId = feedPresenter.getChannel().getChannelId();
            RawFeedItem item = feedAdapter.getItem(position);
            if (item.mCellType == 0) {
                TimelineTracker.trackFeedClickWithRes(TimelineTracker.tlItemClick, item,channelId,null);
                Class<?> clazz = ActivityRouter.resolveActivity(item.articleType);
                if (clazz == H5Activity.class) {
                    H5Launcher.createWithItem(context, channelId, item,"").launch();
                } else {
                    SimpleDetailIntent.createIntent(context, channelId, item).launch();
                }
            } else if (item.mCellType == 1) {
                setLoading(true);
            }
        }
    }

    /**
     * The media list is cast to ArrayList, so callers must pass one. The item, play URL, channel,
     * start image, index and photo positions all travel in a single bundle.
     */
    @Override
    public void onVideoClick(View view, int position, String url, String resUrl, int index, List mediaList, ArrayList photoPositions) {
        if (!DisplayUtils.isFastClick()) {
            String channelId = feedPresenter.getChannel().getChannelId();
            RawFeedItem item = feedAdapter.getItem(position);
            TimelineTracker.trackFeedClickWithRes(TimelineTracker.tlVideoClick, item,channelId,resUrl);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putParcelable("simple_item_key", item);
            bundle.putString("play_url_key", resUrl);
            bundle.putString("com.velbedex_detail_chlid", channelId);
            bundle.putString("start_image_url", url);
            bundle.putParcelableArrayList("feed_media_list", (ArrayList) mediaList);
            bundle.putInt("index", index);
            bundle.putSerializable("list_item_photo_position", photoPositions);
            intent.setClass(context, VideoPreViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The same URL list goes under the view, original and compress keys. A placeholder Item with a
     * millisecond timestamp id and an empty title supplies the detail and title extras, and the
     * list position is sent as text.
     */
    @Override
    public void onImageClick(View v, int position, ArrayList imgsUrl, int index, String url, ArrayList gifImgsUrl, List mediaList, ArrayList photoPositions) {
        if (!DisplayUtils.isFastClick()) {
            String channelId = feedPresenter.getChannel().getChannelId();
            RawFeedItem item = feedAdapter.getItem(position);
            TimelineTracker.trackFeedClickWithRes(TimelineTracker.tlPicClick, item,channelId,url);
            Item itemTitle = new Item();
            itemTitle.id = String.valueOf(System.currentTimeMillis());
            itemTitle.title = "";
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_image", imgsUrl);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_orig_image", imgsUrl);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_compress_image", imgsUrl);
            intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", gifImgsUrl);
            Bundle bundle = new Bundle();
            bundle.putParcelable("simple_item_key", item);
            bundle.putParcelable("com.velbedex.jinri.detail", itemTitle);
            bundle.putString("com.velbedex_detail_chlid", channelId);
            bundle.putString("com.velbedex.jinri.newsdetail", itemTitle.getTitle());
            bundle.putString("com.velbedex_list_item", position + "");
            bundle.putString("start_image_url", url);
            bundle.putParcelableArrayList("feed_media_list", (ArrayList) mediaList);
            bundle.putInt("index", index);
            bundle.putSerializable("list_item_photo_position", photoPositions);
            intent.setClass(context, ImagePreviewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * After tracking, the praise is handed to FeedPraiseManager, which was built with this
     * presenter as its listener.
     */
    @Override
    public void onCellPraiseClick(View v, FeedCell cell, RawFeedItem item, int position) {
        if (!DisplayUtils.isFastClick()) {
            TimelineTracker.trackFeedEvent(TimelineTracker.tlPraiseCount,item,getName());
            feedItemHelper.praise(v, item);
        }
    }

    @Override
    public void onPraiseListClick(View v, FeedCell cell, RawFeedItem item, int position) {

    }

    /**
     * No fast-click guard here. The child is stamped with its parent's feedId so that onPraised
     * can later find the owning feed through findItem.
     */
    @Override
    public void onCommentReply(View v, FeedCell cell, RawFeedItem parent, int position, CommentItem child) {
        child.feedId = parent.feedId;
        commentPresenter.praise(v, child);
    }

    /**
     * Routes like a type-0 cell click, but without checking the cell type.
     */
    @Override
    public void onCellContentClick(FeedCell cell, RawFeedItem item) {
        if (!DisplayUtils.isFastClick()) {
            TimelineTracker.trackFeedEvent(TimelineTracker.tlCommentButtonCount,item,getName());
            String channelId = feedPresenter.getChannel().getChannelId();
            Class<?> clazz = ActivityRouter.resolveActivity(item.articleType);
            if (clazz == H5Activity.class) {
                H5Launcher.createWithItem(context, channelId, item,"").launch();
            } else {
                SimpleDetailIntent.createIntent(context, channelId, item).launch();
            }
        }
    }

    /**
     * Does nothing without share info. The context is cast to BaseActivity, so this list must live
     * inside one.
     */
    @Override
    public void onCellShareClick(FeedCell cell, RawFeedItem item) {
        if (!DisplayUtils.isFastClick()) {
            if (item == null || item.share_info == null) {
                return;
            }
            TimelineTracker.trackFeedEvent(TimelineTracker.tlShareCount,item,getName());
            ShareManager shareManager = ((BaseActivity) context).getShareManager();
            ShareHelper.shareFeed(shareManager,item, ShareHelper.buildShareItem(item.share_info), getName());
            shareManager.showShareList(context, 118);
        }
    }

    @Override
    public PageType getPageType() {
        return feedPresenter.getPageType();
    }

    /**
     * Out-of-range positions give null; for example, with a count of 10, positions 0 to 9 return
     * items and 10 returns null.
     */
    @Override
    public RawFeedItem getItem(int feedPosition) {
        int dataSize = getCount();
        if (feedPosition >= 0 && feedPosition < dataSize) {
            return feedAdapter.getItem(feedPosition);
        }
        return null;
    }

    @Override
    public int getCount() {
        return feedAdapter.getItemCount();
    }

    /**
     * The channel id serves as the name in tracking calls and delete logs.
     */
    @Override
    public String getName() {
        return feedPresenter.getChannel().getChannelId();
    }

    /**
     * Each step is guarded so that teardown also works if bind never ran.
     */
    @Override
    public void onDestroy() {
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        if (recyclerView != null) {
            recyclerView.hideGirlView();
        }
        if (commentPresenter != null) {
            commentPresenter.onDestroy();
        }
    }

    @Override
    public void setGifListener(GifView.ScrollCallback gifView) {
        gifCallbacks.add(gifView);
    }

    protected void onScrollCallbacks() {
        for (GifView.ScrollCallback cb : gifCallbacks) {
            cb.onScroll();
        }
    }

    /**
     * Comments with an empty feedId are ignored, and only the owning feed's hot comments are
     * redrawn.
     */
    @Override
    public void onPraised(CommentItem commentItem) {
        String feedId = commentItem.feedId;
        if (!TextUtils.isEmpty(feedId)) {
            RawFeedItem raw = findItem(feedId);
            if (raw != null) {
                updateCellPraise(raw);
            }
        }
    }

    @Override
    public void onPraiseChanged(RawFeedItem rawFeedItem) {
       updateCellItem(rawFeedItem);
    }

    /**
     * Only the currently attached child views are scanned, and the first cell whose item has the
     * same feedId rebinds its action bar. If the feed is off screen nothing is redrawn, but the
     * ChannelIdEvent is still posted.
     */
    protected void updateCellItem(RawFeedItem rawFeedItem) {
        FeedCell feedCell = null;
        int visibleCount = recyclerView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder baseViewHolder = recyclerView.getChildViewHolder(view);
            if (baseViewHolder instanceof CellViewHolder) {
                feedCell = ((CellViewHolder)baseViewHolder).cell;
                if (feedCell == null || !(feedCell instanceof CellSizes)) {
                    continue;
                }
                CellSizes cellSizes = (CellSizes) feedCell;
                RawFeedItem item = cellSizes.getItem();
                if (item != null && item.feedId.equals(rawFeedItem.feedId)) {
                    cellSizes.bindActionBar(rawFeedItem);
                    break;
                }
            }
        }
        RxBus.getInstance().post(new ChannelIdEvent(feedPresenter.getChannel().getChannelId()));
    }


    /**
     * Uses the same scan of attached children as updateCellItem, but rebinds the hot comments and
     * posts no event.
     */
    protected void updateCellPraise(RawFeedItem raw) {
        FeedCell feedCell = null;
        int visibleCount = recyclerView.getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder baseViewHolder = recyclerView.getChildViewHolder(view);
            if (baseViewHolder instanceof CellViewHolder) {
                feedCell = ((CellViewHolder)baseViewHolder).cell;
                if (feedCell == null || !(feedCell instanceof CellSizes)) {
                    continue;
                }
                CellSizes cellSizes = (CellSizes) feedCell;
                RawFeedItem item = cellSizes.getItem();
                if (item != null && item.feedId.equals(raw.feedId)) {
                    cellSizes.bindHotComments(raw);
                    break;
                }
            }
        }
    }

    /**
     * A linear scan of the adapter data that returns the first entry with the given id, or null
     * when the data or the id is null or nothing matches.
     */
    protected RawFeedItem findItem(String feedId) {
        List<RawFeedItem> data = feedAdapter.getData();
        if (data == null || feedId == null) {
            return null;
        }
        for (int i = 0; i < data.size(); i++) {
            RawFeedItem item = data.get(i);
            if (item.feedId.equals(feedId)) {
                return item;
            }
        }
        return null;
    }

}
