/*
 * Builds the praise-list page for a host activity: inflates the layout, sets up a title bar whose
 * back button exits through the host, and mounts a comment list view in the content area. The list
 * is driven by a CommentListPresenter fed by a PraiseListDataProvider for the request's feed item.
 * The class also acts as the PageContext the presenter queries, forwarding activity and handler
 * lookups to the host and reporting that the page is never in reply mode.
 */
package com.velbedex.jinri.module.detail.simple.praiselist;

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
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenter;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenterImpl;
import com.velbedex.jinri.module.detail.simple.page.PageContext;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

public class PraiseListView implements PageContext {
	
	protected Context context;
	protected SimpleDetailHost activityHost;
	protected Handler handler;

	protected SimplePageRequest request;
	protected RawFeedItem item;
	protected String channelId;

	protected RelativeLayout rootLayout;
	protected TitleBar titleBar;
	protected FrameLayout contentRoot;
	/**
	 * Kept as a field because the activity calls its onDestroy when it is destroyed.
	 */
	protected CommentContract presenter;
	protected BaseCommentView commentView;

	public PraiseListView(SimpleDetailHost activityHost, SimplePageRequest request) {
		this.activityHost = activityHost;
		this.request = request;
		// The host must already have its handler, because it is read once here.
		this.context = activityHost.getActivity();
		this.handler = activityHost.getHandler();

		this.item = request.item;
		this.channelId = request.channelId;
		
		// Inflated without a parent; the caller attaches it through setContentView.
		final View rootView = LayoutInflater.from(context).inflate(R.layout.feed_praise_list_activity_layout, null, false);
		this.rootLayout = (RelativeLayout) rootView;

		titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
		titleBar.showLeftBtn();
		titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PraiseListView.this.activityHost.exitPreview();
			}

		});
		titleBar.hideRightBtn();
		titleBar.showTitleText();
		titleBar.setTitleText(context.getResources().getString(R.string.praise_list_title));
		contentRoot = (FrameLayout) rootView.findViewById(R.id.content_root);

		// The provider takes its feed id from request.item, so the request must carry an item.
		PraiseListDataProvider dataProvider = new PraiseListDataProvider(request);
		CommentPresenter viewPresenter = new CommentPresenterImpl(new BaseCommentView(context));
		presenter = new CommentListPresenter(this, dataProvider, viewPresenter);
		commentView = viewPresenter.getView();
		contentRoot.addView(commentView);
		// Starts with the refresh indicator off.
		presenter.setRefreshing(false);
		// Adds padding to the title bar through StatusBarUtils, with 0 as the extra value.
		StatusBarUtils.adjustViewPadding(titleBar, context, 0);
	}

	public View getRootView() {
		return rootLayout;
	}

	@Override
	public Activity getActivity() {
		return this.activityHost.getActivity();
	}

	@Override
	public Handler getHandler() {
		return this.activityHost.getHandler();
	}

	/**
	 * Always false together with a null reply list, since this page lists praising users rather
	 * than replies.
	 */
	@Override
	public boolean isReplyMode() {
		return false;
	}

	@Override
	public SimplePageRequest getPageRequest() {
		return this.request;
	}

	@Override
	public CommentReplyParams getReplyList() {
		return null;
	}

}
