/*
 * Builds the comment list view by inflating a layout into this RelativeLayout and caching three
 * views from it: the top hint frame, the pull-to-refresh list layout and the recycler view that
 * layout holds. Each constructor runs the same setup, so the getters return ready views however
 * the view is created. The empty-state view is made lazily and then kept for reuse.
 */
package com.velbedex.jinri.module.detail.simple.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullToRefreshRecyclerLayout;
import com.velbedex.jinri.module.feed.view.BaseEmptyView;

public class BaseCommentView extends RelativeLayout {
    protected Context context;

    protected PullToRefreshRecyclerLayout listRootLayout;
    protected PullRefreshRecyclerView listView;

    protected BaseEmptyView emptyView;
    protected FrameLayout topHint;


    public BaseCommentView(Context context) {
        super(context);
        initView(context);
    }

    public BaseCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Protected so subclasses can extend setup. The list layout's recycler view is fetched right
     * away, so the inflated layout must contain the list_content view for this to succeed.
     */
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.detail_recycler_content_view_layout, this);

        this.topHint = (FrameLayout) findViewById(R.id.top_hint);
        this.listRootLayout = (PullToRefreshRecyclerLayout) findViewById(R.id.list_content);
        this.listView = listRootLayout.getPullToRefreshRecyclerView();
    }

    public FrameLayout getTopHint() {
        return topHint;
    }

    public PullToRefreshRecyclerLayout getListRootLayout() {
        return listRootLayout;
    }

    public PullRefreshRecyclerView getListView() {
        return listView;
    }

    /**
     * Creates the empty view once, on first need. Later calls keep the same instance, which lets a
     * caller remove the exact view it earlier added as a footer.
     */
    protected void ensureEmptyView() {
        if (emptyView == null) {
            emptyView = new BaseEmptyView(context);
        }
    }

    protected BaseEmptyView getBaseEmptyView() {
        ensureEmptyView();
        return emptyView;
    }

}
