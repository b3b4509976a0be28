/*
 * Container for a channel's pull-to-refresh list. It inflates a fixed layout into itself and
 * caches the top hint frame, the refresh layout and the recycler view inside it. A new-content
 * tips view and an empty view are created lazily on first request.
 */
package com.velbedex.jinri.module.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullToRefreshRecyclerLayout;
import com.velbedex.jinri.module.exportedui.view.NewContentTopTipsView;

public class BaseChannelView extends RelativeLayout {

    protected FrameLayout topHint;
    protected PullToRefreshRecyclerLayout listRootLayout;
    protected PullRefreshRecyclerView listView;
    protected Context context;
    protected BaseEmptyView emptyView;
    protected boolean tipsAdded;
    protected NewContentTopTipsView newContentTips;

    public BaseChannelView(Context context) {
        super(context);
        initViews(context);
    }

    public BaseChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Runs from every constructor. The inflated layout must contain top_hint and list_content,
     * because the list view is taken from the list_content layout.
     */
    protected void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.channel_recycler_content_view_layout, this);
        topHint = (FrameLayout) this.findViewById(R.id.top_hint);
        listRootLayout = (PullToRefreshRecyclerLayout) this.findViewById(R.id.list_content);
        listView = listRootLayout.getPullToRefreshRecyclerView();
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

    private void addNewContentTips() {
        // tipsAdded makes creation happen once, however many times the getter is called.
        if (!tipsAdded) {
            tipsAdded = true;
            newContentTips = new NewContentTopTipsView(context);
            newContentTips.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The view is added after the inflated content and aligned to the top, so it is drawn
            // over the list. It starts INVISIBLE and still occupies its slot.
            addView(newContentTips, params);
        }
    }

    /**
     * Creates and attaches the tips view on first call, then returns the same instance.
     */
    public NewContentTopTipsView getGirlHang() {

        addNewContentTips();
        return newContentTips;
    }

    protected void ensureEmptyView() {
        if (emptyView == null) {
            // Only constructed here, never added to this layout, so the caller decides where it is
            // shown.
            emptyView = new BaseEmptyView(context);
        }
    }

    public BaseEmptyView getBaseEmptyView() {
        ensureEmptyView();
        return emptyView;
    }
}
