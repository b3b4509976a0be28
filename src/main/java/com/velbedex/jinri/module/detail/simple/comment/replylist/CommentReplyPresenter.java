/*
 * Builds and drives the reply-list screen for one comment. The constructor inflates the layout and
 * sets up the title bar with a back button. It marks the shared page request as a reply-list
 * request for the chosen comment, wires a data provider and list presenter to a comment view,
 * shows the chosen comment as the list header, and hooks the input bar to open the publish screen.
 * Praise taps go through a praise helper and come back through onPraised, which rebinds the
 * header's praise state and posts an event. onDestroy releases the list presenter and the helper.
 */
package com.velbedex.jinri.module.detail.simple.comment.replylist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.CommentListAdapter;
import com.velbedex.jinri.module.detail.simple.comment.CommentHost;
import com.velbedex.jinri.module.detail.simple.comment.PraiseHelper;
import com.velbedex.jinri.module.detail.simple.comment.PraiseHelper.PraiseCallback;
import com.velbedex.jinri.module.detail.simple.comment.contract.CommentContract;
import com.velbedex.jinri.module.detail.simple.comment.presenter.CommentListPresenter;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentDataProvider;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.BaseCommentView;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenter;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenterImpl;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell2;
import com.velbedex.jinri.module.detail.simple.page.PageContext;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

public class CommentReplyPresenter implements PageContext ,
        PraiseCallback,
        CommentHost,
        LifecycleCallbacks {
    protected Context context;
    protected Handler handler;
    protected SimpleDetailHost host;
    protected RelativeLayout rootView;

    protected SimplePageRequest pageRequest;
    protected CommentReplyParams replyParams;
    protected String channelId;
    protected RawFeedItem feedItem;

    protected TitleBar titleBar;
    protected FrameLayout contentRoot;
    protected CommentContract commentDataPresenter;
    protected BaseCommentView commentView;
    protected CommentCell2 commentAdapter;
    private LinearLayout pubCommentBar;
    protected PraiseHelper commentManager;

    public CommentReplyPresenter(SimpleDetailHost host, SimplePageRequest pageRequest, CommentReplyParams replyParams) {
        this.host = host;
        this.pageRequest = pageRequest;
        this.replyParams = replyParams;
        this.context = host.getActivity();
        this.handler = host.getHandler();
        // These fields are read straight from the request, so pageRequest must be non-null when
        // the constructor runs.
        this.feedItem = pageRequest.item;
        this.channelId = pageRequest.channelId;

        // The layout is inflated with no parent; the host activity attaches it through
        // getRootView.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.comment_reply_list_activity_layout, null, false);

        // 初始化标题栏
        titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button leaves the screen through the host rather than by finishing the
                // activity directly.
                CommentReplyPresenter.this.host.exitPreview();
            }
        });
        titleBar.hideRightBtn();
        titleBar.showTitleText();
        titleBar.setTitleText(context.getResources().getString(R.string.comment_reply_list_title));

        contentRoot = (FrameLayout) rootView.findViewById(R.id.content_root);

        // 构建请求参数
        pageRequest.isReplyList = true;
        pageRequest.replyId = replyParams.commentItem.replyId;
        pageRequest.commentItem = replyParams.commentItem;

        // 实列化commentPresenter
        CommentDataProvider dataAdapter = new CommentDataProvider(pageRequest);
        CommentPresenter presenter = new CommentPresenterImpl(new BaseCommentView(context));
        commentDataPresenter = new CommentListPresenter(this, dataAdapter, presenter);
        commentDataPresenter.setAutoRefresh(false);
        commentView = presenter.getView();
        PullRefreshRecyclerView listView = commentView.getListView();

        // 向CommentView添加列表头，CommentListAdapter, 然后显示内容
        CommentListAdapter listener = new CommentListAdapter(this);
        // The tapped comment itself is rendered with a cell bound at position 0 and added as the
        // list header, above the replies.
        commentAdapter = new CommentCell2(context);
        commentAdapter.setupView(null, listener,
                null);
        commentAdapter.bind(replyParams.commentItem, 0);
        listView.addHeaderView(commentAdapter.getView());
        contentRoot.addView(commentView);

        StatusBarUtils.adjustViewPadding(titleBar, context, 0);

        pubCommentBar = (LinearLayout) rootView.findViewById(R.id.pub_comment_bar);
        // Both the input button and the whole bar open the same publish screen, replying to the
        // chosen comment with the current channel and feed id.
        rootView.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListAdapter.openPublishComment(context, getChannel(), getFeedId(), replyParams.commentItem, null);
            }
        });
        pubCommentBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListAdapter.openPublishComment(context, getChannel(), getFeedId(), replyParams.commentItem, null);
            }
        });

        // The helper is created last, so commentView already exists when it is passed in.
        commentManager = new PraiseHelper(context, handler, commentView, this);
    }

    @Override
    public void onPraise(View view, CommentItem item) {
        // This sets feedId, which is not parcelled, from the request's feed item before praising.
        // It uses pageRequest.item.feedId, while getFeedId uses feedContent.cid.
        item.feedId = pageRequest.item.feedId;
        commentManager.praise(view, item);
    }

    @Override
    public void onPraised(CommentItem item) {
        // 点赞更新
        if (commentAdapter != null) {
            // Only the header cell is rebound here; this method does not touch any reply rows.
            commentAdapter.bindPraise(item);
        }
        PraiseHelper.postPraiseEvent(item);
    }

    @Override
    public String getFeedId() {
        RawFeedItem feedItem = pageRequest.item;
        // Returns an empty string when the request has no feed item or the item has no content.
        return feedItem != null && feedItem.feedContent != null ? feedItem.feedContent.cid : "";
    }

    @Override
    public CommentItem getItem(int position) {
        // The position is ignored: every lookup by position returns the header comment.
        return replyParams.commentItem;
    }

    @Override
    public boolean isReplyMode() {
        return true;
    }

    @Override
    public SimplePageRequest getRequest() {
        return pageRequest;
    }

    public View getRootView() {
        return rootView;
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
    public SimplePageRequest getPageRequest() {
        return pageRequest;
    }

    @Override
    public CommentReplyParams getReplyList() {
        return replyParams;
    }

    @Override
    public String getChannel() {
        return channelId;
    }

    /**
     * Resume and pause do nothing; only destroy does work.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Both objects are created in the constructor; the list presenter is torn down first, then
        // the praise helper.
        if (commentDataPresenter != null) {
            commentDataPresenter.onDestroy();
        }
        commentManager.onDestroy();
    }
}
