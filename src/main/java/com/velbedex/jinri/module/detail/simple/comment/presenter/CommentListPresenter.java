/*
 * Builds paged comment requests for the data provider, posts each result to the view on the page
 * handler's thread, and sends praise taps to PraiseHelper, which calls back onPraised to update
 * the row and broadcast the change. The constructor wires the view, the row adapter, the praise
 * helper and the provider before it asks for page 1, so a presenter is live as soon as it is
 * built. The page counter is shared by every load: a refresh resets it and each load-more advances
 * it. The paused flag lets onResume tell a real return from the first resume.
 */
package com.velbedex.jinri.module.detail.simple.comment.presenter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.CommentListAdapter;
import com.velbedex.jinri.module.detail.simple.comment.PraiseHelper;
import com.velbedex.jinri.module.detail.simple.comment.contract.CommentContract;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentDataListener;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentRequest;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenter;
import com.velbedex.jinri.module.detail.simple.page.PageContext;
import com.velbedex.jinri.module.feed.presenter.Refresh;

/**
 * Joins a page, a data provider and a comment view: builds the page requests, hands the results to
 * the view on the page's handler, and routes row actions and comment praise.
 */
public class CommentListPresenter implements CommentContract, PraiseHelper.PraiseCallback {
    protected PageContext host;
    protected CommentDataListener dataProvider;
    protected CommentPresenter ui;
    protected PraiseHelper praiseHelper;
    protected boolean autoRefresh = true;
    protected boolean paused;
    /**
     * Last page number requested. It starts at 0, a refresh sets it to 1 and each load-more adds
     * one, and it moves when the request is sent, before any result arrives.
     */
    protected int page;
    protected int commentCount;

    /**
     * The first page is requested at once.
     */
    public CommentListPresenter(PageContext host, CommentDataListener dataProvider, CommentPresenter ui) {
        this.host = host;
        this.dataProvider = dataProvider;
        this.ui = ui;
        // The view is initialised first because PraiseHelper below is built on ui.getView().
        ui.init(this);
        ui.setActionListener(new CommentListAdapter(this));
        praiseHelper = new PraiseHelper(getActivity(), getHandler(), ui.getView(), this);
        // The presenter is handed to the provider before the first request is made.
        dataProvider.loadWithQuery(this);
        loadData(Refresh.REFRESH);
    }

    public void loadData(Refresh refresh) {
        CommentRequest request = new CommentRequest();
        request.refresh = refresh;
        request.replyMode = isReplyMode();
        request.cid = getCid();
        request.rid = getRequest().replyId;
        // Worked case: a refresh sends page 1, two load-mores then send pages 2 and 3, and the
        // next refresh goes back to page 1.
        request.page = refresh == Refresh.REFRESH ? (page = 1) : ++page;
        dataProvider.loadWithParams(request);
    }

    /**
     * With auto refresh on, coming back to the page reloads the first page.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void onCommentResult(final CommentRespData respData) {
        // Posting rather than calling the view directly means the view update runs on the page
        // handler's thread, whatever thread the provider calls back on.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ui.onDataLoaded(respData);
            }
        });
    }

    @Override
    public void setRefresh(Refresh refresh) {
        // Any other Refresh value is ignored and sends no request.
        if (refresh == Refresh.REFRESH || refresh == Refresh.LOADMORE) {
            loadData(refresh);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Only the start of a refresh reloads page 1; false does nothing.
        if (refreshing) {
            setRefresh(Refresh.REFRESH);
        }
    }

    @Override
    public CommentPresenter getView() {
        return ui;
    }

    @Override
    public void onPraise(View v, CommentItem item) {
        // Copies the page item's feed id onto the comment before praising it; when the page has no
        // item, the comment keeps its own feedId.
        if (getRequest().item != null) {
            item.feedId = getRequest().item.feedId;
        }
        praiseHelper.praise(v, item);
    }

    @Override
    public void onPraised(CommentItem item) {
        // The row is redrawn first, then the praised item goes out as an event for other screens.
        ui.updateItem(item);
        PraiseHelper.postPraiseEvent(item);
    }

    @Override
    public boolean isReplyMode() {
        return host.isReplyMode();
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    @Override
    public SimplePageRequest getRequest() {
        return host.getPageRequest();
    }

    @Override
    public CommentItem getItem(int pos) {
        return ui.getItem(pos);
    }

    @Override
    public String getFeedId() {
        // The feed id is the same value as the content id.
        return getCid();
    }

    @Override
    public String getCid() {
        SimplePageRequest request = getRequest();
        // With no item or no feedContent this gives "" instead of null, so requests always carry a
        // string cid.
        return request.item != null && request.item.feedContent != null ? request.item.feedContent.cid : "";
    }

    @Override
    public String getChannel() {
        return getRequest().channelId;
    }

    @Override
    public void setCommentCount(int count) {
        commentCount = count;
    }

    @Override
    public Handler getHandler() {
        return host.getHandler();
    }

    @Override
    public void onResume() {
        // The reload runs only when a pause came first. paused starts false, so the first resume
        // after construction does not repeat the constructor's page-1 request.
        if (paused && autoRefresh) {
            loadData(Refresh.REFRESH);
        }
        paused = false;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onDestroy() {
        dataProvider.refresh();
        praiseHelper.onDestroy();
    }
}
