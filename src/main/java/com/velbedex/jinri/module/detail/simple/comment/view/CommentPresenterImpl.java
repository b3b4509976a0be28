/*
 * Drives the comment list. init wires the pull-to-refresh list, the adapter, the retry, refresh
 * and footer listeners, and the event subscriptions; these listeners ask the CommentContract to
 * load data. Results come back through onDataLoaded, which updates the adapter's data, resets the
 * pull header, switches between the list and an empty-view footer, and sets the footer's load-more
 * state. Praise events from the RxBus patch matching items in place, and refresh results post the
 * first item's comment count back on the bus. init must run before setActionListener or any data
 * call, since it creates the adapter and fetches the list views.
 */
package com.velbedex.jinri.module.detail.simple.comment.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.detail.simple.comment.CommentListAdapter;
import com.velbedex.jinri.module.detail.simple.comment.PraiseEvent;
import com.velbedex.jinri.module.detail.simple.comment.contract.CommentContract;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell2;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentViewHolder;
import com.velbedex.jinri.module.exportedui.recyclerview.ExRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullToRefreshRecyclerLayout;
import com.velbedex.jinri.module.feed.event.FeedPositionEvent;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.feed.view.BaseEmptyView;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CommentPresenterImpl implements CommentPresenter {
    protected Context context;
    protected BaseCommentView view;
    protected CommentContract state;
    protected PullToRefreshRecyclerLayout layout;
    protected PullRefreshRecyclerView recyclerView;
    protected CommentAdapter adapter;
    /**
     * True while the empty view is attached as the list footer in place of the normal foot view;
     * hideEmptyView uses it to swap back only once.
     */
    protected boolean emptyShown;
    protected Handler handler;
    /**
     * Holds the two RxBus subscriptions, each also tied to the recycler view's attachment through
     * RxLifecycle.
     */
    protected CompositeSubscription subscriptions = new CompositeSubscription();

    public CommentPresenterImpl(BaseCommentView view) {
        this.view = view;
        this.context = view.getContext();
    }

    @Override
    public BaseCommentView getView() {
        return this.view;
    }

    /**
     * Takes the handler for delayed footer work from the contract, so later updateFooter calls
     * depend on it.
     */
    @Override
    public void init(CommentContract state) {
        this.state = state;
        handler = state.getHandler();

        layout = view.getListRootLayout();
        layout.setNeedLBorder(false);
        recyclerView = layout.getPullToRefreshRecyclerView();

        recyclerView.setmNeedPreLoad(true);
        recyclerView.setCustomizedTag(0);
        recyclerView.clearLoadMoreListeners();
        recyclerView.setFooterType(2);

        if (recyclerView.getFootView() != null) {
            recyclerView.getFootView().setType(2);
        }
        recyclerView.setFootVisibility(true);
        recyclerView.setPullTimeTag(state.getCid());
        // The header is reset to its normal state only when it has already been measured with a
        // nonzero height.
        if (recyclerView.getHeaderView() != null && recyclerView.getHeaderView().getMeasuredHeight() > 0) {
            recyclerView.setNormalState();
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Turning off change animations makes item change notifications rebind rows in place
        // instead of cross-fading them.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // A dedicated pool keeps up to 15 spare holders of view type 0, the plain comment cell.
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(0, 15);
        recyclerView.setRecycledViewPool(pool);

        // State 3 is set before any data arrives; the retry button sets the same state before
        // reloading, and showList and showEmptyView later set state 0.
        layout.setState2(3);
        recyclerView.setAutoLoading(false);
        // The adapter is created here, and setActionListener depends on it existing.
        createAdapter();
        bindListeners();

        subscribeEvents();
    }

    public void createAdapter() {
        adapter = new CommentAdapter(context, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    protected void loadData(Refresh refresh) {
        state.loadData(refresh);
    }

    public void bindListeners() {
        // Retry reloads only when the network is up; otherwise it shows the no-network string as a
        // toast and leaves the state unchanged.
        layout.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetStatusReceiver.isNetworkAvailable()) {
                    layout.setState2(3);
                    loadData(Refresh.REFRESH);
                } else {
                    TipsToast.getInstance().showText(Application.getInstance().getResources().getString(R.string.string_http_data_nonet));
                }
            }
        });

        // Pull to refresh always reloads from scratch; the hint-dialog flag is ignored.
        recyclerView.setOnRefreshListener(new PullRefreshRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh(boolean needHintDialog) {
                loadData(Refresh.REFRESH);
            }
        });

        // Tapping the footer requests the next page.
        recyclerView.setOnClickFootViewListener(new PullRefreshRecyclerView.OnClickFootViewListener() {
            @Override
            public void onFootViewClick() {
                loadData(Refresh.LOADMORE);
            }
        });

    }

    /**
     * Needs init to have run, because the adapter is created there, and cells already created keep
     * the listener they were given. Both scroll movement and scroll state changes are reported as
     * the same argument-less onScrolled call.
     */
    @Override
    public void setActionListener(final CommentActionListener listener) {
        adapter.setActionListener(listener);
        recyclerView.setOnScrollPositionListener(new PullRefreshRecyclerView.OnScrollPositionListener() {
            @Override
            public void onScrolled(ExRecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScrolled();
            }

            @Override
            public void onScrollStateChange(ExRecyclerView recyclerView, int newState) {
                listener.onScrolled();
            }
        });
    }

    /**
     * Events are observed on the main thread because the handlers touch views, and bindView ends
     * each subscription when the recycler view is detached.
     */
    protected void subscribeEvents() {
        subscriptions.add(RxBus.getInstance().toObservable(FeedPositionEvent.class).compose(RxLifecycleAndroid.bindView(recyclerView)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeedPositionEvent>() {
            @Override
            public void call(FeedPositionEvent evt) {
                onFeedPosition(evt);
            }
        }));
        subscriptions.add(RxBus.getInstance().toObservable(PraiseEvent.class).compose(RxLifecycleAndroid.bindView(recyclerView)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PraiseEvent>() {
            @Override
            public void call(PraiseEvent evt) {
                onPraiseEvent(evt);
            }
        }));
    }

    /**
     * Empty hook; subclasses can react to feed position events here.
     */
    protected void onFeedPosition(FeedPositionEvent evt) {

    }

    /**
     * Ignored in reply mode. The matched item object is changed in place, so rows bound later read
     * the new counts, while updateItem refreshes a row that is on screen now.
     */
    protected void onPraiseEvent(PraiseEvent evt) {
        if (!state.isReplyMode()) {
            CommentItem item = findItem(evt.replyId);
            if (item != null) {
                item.praiseCount = evt.praiseCount;
                item.hasPraised = evt.hasPraised;
                updateItem(item);
            }
        }
    }

    /**
     * Walks only the currently attached child views, so off-screen rows are left to normal
     * binding. The first CommentCell2 whose item has the same replyId gets only its praise part
     * rebound, and then the loop stops.
     */
    @Override
    public void updateItem(CommentItem item) {
        int visibleChildCount = recyclerView.getChildCount();
        for (int i = 0; i < visibleChildCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(itemView);
            if (vh instanceof CommentViewHolder) {
                CommentViewHolder holder = (CommentViewHolder) vh;
                if (holder != null && holder.cell instanceof CommentCell2) {
                    CommentCell2 cell = (CommentCell2) holder.cell;
                    if (cell.getItem() != null && cell.getItem().replyId.equals(item.replyId)) {
                        cell.bindPraise(item);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Linear scan returning the first item with an equal replyId, or null when nothing matches,
     * the data list is null or replyId is null.
     */
    protected CommentItem findItem(String replyId) {
        List<CommentItem> list = adapter.getData();
        if (list != null && replyId != null) {
            for (int i = 0; i < list.size(); i++) {
                CommentItem item = list.get(i);
                if (item.replyId.equals(replyId)) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public CommentItem getItem(int position) {
        return adapter.getItem(position);
    }

    /**
     * Sets the layout state, then redraws every row through notifyDataSetChanged.
     */
    @Override
    public void setLoadState(int loadState) {
        layout.setState2(loadState);
        adapter.notifyDataSetChanged();
    }

    /**
     * The data is updated first so that updateEmptyState sees the new list. The header is reset
     * with the success flag, so a failed load still ends the pull.
     */
    @Override
    public void onDataLoaded(CommentRespData respData) {
        handleResponse(respData);
        setRefreshing(respData.isSuccess);
        updateEmptyState();
        updateFooter(respData);
    }

    /**
     * Failed responses leave the current data untouched. A refresh replaces all items and, for
     * page 1, scrolls so the first row after the header views sits at the top; any other refresh
     * kind appends the new items.
     */
    protected void handleResponse(CommentRespData respData) {
        if (respData.isSuccess) {
            if (respData.request.refresh == Refresh.REFRESH) {
                adapter.replaceData(respData.feedTimeLine);
                if (respData.request.page == 1) {
                    recyclerView.setSelectionFromTop(recyclerView.getHeaderViewsCount(), 0);
                }
                postCommentCount();
            } else {
                adapter.appendData(respData.feedTimeLine);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs only outside reply mode, with a request item and a non-empty list. The count comes from
     * the first row: for example, a first item with commentCount 12 posts a FeedPositionEvent for
     * the request's feedId with 12.
     */
    protected void postCommentCount() {
        if (state.getRequest().item != null && (!state.isReplyMode())
                && adapter.getDataList() != null && adapter.getDataList().size() > 0) {
            String feedId = state.getRequest().item.feedId;
            CommentItem item = adapter.getDataList().get(0);
            int commentCount = item.commentCount;
            RxBus.getInstance().post(new FeedPositionEvent(feedId, commentCount));
        }
    }

    /**
     * Keeps the footer visible in all three cases and varies only the last two flags: false and
     * false with no more pages, true and false with more pages, true and true after a failure.
     */
    protected void updateFooter(CommentRespData respData) {
        if (respData.isSuccess) {
            if (!respData.hasMore) {
                recyclerView.setFootVisibility(true);
                recyclerView.setFootViewAddMore(true, false, false);
            } else {
                recyclerView.setFootVisibility(true);
                recyclerView.setFootViewAddMore(true, true, false);
            }
        } else {
            recyclerView.setFootVisibility(true);
            recyclerView.setFootViewAddMore(true, true, true);
        }
        // Re-dispatch the current scroll position after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recyclerView != null) {
                        // The visible count is the last minus the first visible position (rows 4
                        // to 10 give 6), and getCount supplies the total. Any exception from the
                        // list is printed and swallowed.
                        recyclerView.onScrolledLoadMore(recyclerView, recyclerView.getFirstVisiblePosition(), recyclerView.getLastVisiblePosition() - recyclerView.getFirstVisiblePosition(), recyclerView.getCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
    }

    /**
     * An empty or null data list shows the empty view; any item shows the list.
     */
    protected void updateEmptyState() {
        if (adapter.getDataList() != null && adapter.getDataList().size() > 0) {
            showList();
        } else {
            showEmpty();
        }
    }

    public void showList() {
        hideEmptyView();
        layout.setState2(0);
    }

    public void showEmpty() {
        showEmptyView();
    }

    /**
     * Ends the pull header, passing whether the load succeeded.
     */
    public void setRefreshing(boolean success) {
        recyclerView.resetHeader(success);
    }

    /**
     * Swaps the normal foot view back only when data exists and the empty view is currently shown,
     * so repeated calls do nothing.
     */
    public void hideEmptyView() {
        if (adapter != null) {
            boolean isEmpty;
            List<CommentItem> items = adapter.getDataList();
            isEmpty = items != null && items.size() > 0 ? false : true;
            if (!isEmpty && emptyShown) {
                emptyShown = false;
                recyclerView.removeFooterView(view.getBaseEmptyView());
                recyclerView.addFooterView(recyclerView.getFootView());
            }
        }
    }

    /**
     * Reuses the view's single empty view, sized to 200 dp, and picks its tip: page types 1 and 2
     * get a fixed literal, while reply mode and plain comments get their own string resources. The
     * empty view then replaces the normal foot view as footer, and the layout goes to state 0.
     */
    public void showEmptyView() {
        BaseEmptyView baseEmpty = view.getBaseEmptyView();
        baseEmpty.setShowHeight(DisplayUtils.dp(200));
        if (state.getRequest().pageType == 1) {
            baseEmpty.setEmptyTips("暂无数据");
        } else if (state.getRequest().pageType == 2) {
            baseEmpty.setEmptyTips("暂无数据");
        } else if (state.isReplyMode()) {
            baseEmpty.setEmptyTips(context.getResources().getString(R.string.commentreply_empty_tips));
        } else {
            baseEmpty.setEmptyTips(context.getResources().getString(R.string.comment_empty_tips));
        }
        recyclerView.setFootViewAddMore(true, false, false);
        recyclerView.removeFooterView(recyclerView.getFootView());
        recyclerView.addFooterView(baseEmpty);

        layout.setState2(0);

        // Tapping the empty view opens the comment composer only for page types other than 1 and
        // 2.
        baseEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state.getRequest().pageType == 1
                        || state.getRequest().pageType == 2) {
                    // do nothing
                } else {
                    launchComment();
                }
            }
        });
        emptyShown = true;
    }

    /**
     * Does nothing in reply mode. Otherwise it opens the publish comment screen for the contract's
     * channel and feed id, passing null for the last two arguments.
     */
    public void launchComment() {
        if (!state.isReplyMode()) {
            CommentListAdapter.openPublishComment(context, state.getChannel(), state.getFeedId(), null, null);
        }
    }
}
