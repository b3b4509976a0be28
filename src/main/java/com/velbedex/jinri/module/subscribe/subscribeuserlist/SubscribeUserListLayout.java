/*
 * Builds the user-list screen and connects the comment-list machinery to the follow-list data
 * provider. The constructor inflates the layout and sets up the title bar with a back button that
 * calls the host's exitPreview. It picks the title by page type, then creates the provider, a
 * presenter around a new BaseCommentView, and a CommentListPresenter that gets this object as its
 * page context. As a PageContext it passes activity and handler through to the host, reports no
 * reply list, and is never in reply mode. The host must already return its activity and handler
 * when this is constructed.
 */
package com.velbedex.jinri.module.subscribe.subscribeuserlist;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.contract.CommentContract;
import com.velbedex.jinri.module.detail.simple.comment.presenter.CommentListPresenter;
import com.velbedex.jinri.module.detail.simple.comment.replylist.CommentReplyParams;
import com.velbedex.jinri.module.detail.simple.comment.view.BaseCommentView;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenterImpl;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenter;
import com.velbedex.jinri.module.detail.simple.page.PageContext;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

public class SubscribeUserListLayout implements PageContext {

    protected RelativeLayout rootView;

    protected TitleBar titleBar;
    protected Context context;

    protected Handler handler;

    protected FrameLayout contentContainer;

    protected CommentContract commentPresenter;
    protected BaseCommentView commentView;

    protected SimpleDetailHost host;
    protected SimplePageRequest pageRequest;

    public SubscribeUserListLayout(SimpleDetailHost host, SimplePageRequest request) {
        this.host = host;
        this.pageRequest = request;
        this.context = host.getActivity();
        // The handler is stored once here, but getHandler below asks the host each time.
        this.handler = host.getHandler();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; the activity attaches it with setContentView via getRootView.
        rootView = (RelativeLayout) inflater.inflate(R.layout.feed_praise_list_activity_layout, null, false);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscribeUserListLayout.this.host.exitPreview();
            }
        });

        titleBar.hideRightBtn();
        titleBar.showTitleText();
        // Type 1 gets the subscribe title and type 2 the follow title; other types get no title
        // text set here.
        if (pageRequest.pageType == 1) {
            titleBar.setTitleText(context.getResources().getString(R.string.subscribe_user_list_title));
        } else if (pageRequest.pageType == 2) {
            titleBar.setTitleText(context.getResources().getString(R.string.follow_user_list_title));
        }
        contentContainer = (FrameLayout) rootView.findViewById(R.id.content_root);
        // The provider gets the same request object as this layout, so both see one page type and
        // user id.
        SubscribeUserListDataProvider dataProvider = new SubscribeUserListDataProvider(request);
        CommentPresenter presenter = new CommentPresenterImpl(new BaseCommentView(context));
        // This object is passed as page context while still in its constructor; host and
        // pageRequest are assigned above, so its getters already work.
        commentPresenter = new CommentListPresenter(this, dataProvider, presenter);
        commentView = presenter.getView();

        contentContainer.addView(commentView);
        commentPresenter.setRefreshing(false);
        StatusBarUtils.adjustViewPadding(titleBar, context, 0);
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
        // The user list has no reply thread, so no reply parameters exist.
        return null;
    }

    @Override
    public boolean isReplyMode() {
        return false;
    }
}
