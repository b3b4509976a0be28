package com.velbedex.jinri.module.exportedui.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * RecyclerView that keeps its own header and footer lists, so they carry over to every adapter set
 * later. Only HeaderFooterRecyclerAdapter is accepted.
 */
public class ExRecyclerView extends RecyclerView {
    ArrayList<View> headerViews = new ArrayList<View>();
    ArrayList<View> footerViews = new ArrayList<View>();

    public ExRecyclerView(Context context) {
        super(context);
    }

    public ExRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the header/footer adapter currently in use, or null if no
     * adapter is set.
     */
    public HeaderFooterRecyclerAdapter getRecyclerAdapter() {
        return getAdapter() == null ? null : (HeaderFooterRecyclerAdapter) getAdapter();
    }

    /**
     * Accepts only a HeaderFooterRecyclerAdapter, or null to detach, and re-applies the stored
     * header and footer views to it.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        if (!(adapter instanceof HeaderFooterRecyclerAdapter)) {
            throw new IllegalArgumentException("adapter must be BaseRecyclerAdapter");
        }

        HeaderFooterRecyclerAdapter recyclerAdapter = (HeaderFooterRecyclerAdapter) adapter;
        // Clearing first keeps a reused adapter from holding the same views twice. Headers and
        // footers are then re-added in insertion order.
        recyclerAdapter.clearHeaders();
        recyclerAdapter.clearFooters();
        for (View view : headerViews) {
            recyclerAdapter.addHeaderView2(view);
        }
        for (View view : footerViews) {
            recyclerAdapter.addFooterView2(view);
        }

        // The adapter is attached only after its headers and footers are in place.
        super.setAdapter(adapter);
    }

    /**
     * Add a fixed view to appear at the top of the list. If addHeaderView is
     * called more than once, each added view will be shown.
     */
    public void addHeaderView(View v) {
        // Adding a view that is already listed does nothing. Without an adapter the view is only
        // stored and applied on the next setAdapter.
        if (!headerViews.contains(v)) {
            headerViews.add(v);
            HeaderFooterRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
            if (recyclerAdapter != null) {
                recyclerAdapter.addHeaderView2(v);
            }
        }
    }

    /**
     * Add a fixed view to appear at the bottom of the list. If addFooterView is
     * called more than once, each added view will be shown.
     */
    public void addFooterView(View v) {
        if (!footerViews.contains(v)) {
            footerViews.add(v);
            HeaderFooterRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
            if (recyclerAdapter != null) {
                recyclerAdapter.addFooterView2(v);
            }
        }
    }

    /**
     * Remove a fixed view appeared at the bottom of the list.
     */
    public void removeFooterView(View v) {
        // The removal is forwarded to the adapter even if the view was not in the list.
        footerViews.remove(v);
        HeaderFooterRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
        if (recyclerAdapter != null) {
            recyclerAdapter.removeFooterView2(v);
        }
    }

    /**
     * Returns 0 with no layout manager or an unsupported type. For staggered grids there is one
     * entry per span, and the smallest is returned.
     */
    public int getFirstVisiblePosition() {
        int firstVisiblePos = 0;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            firstVisiblePos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof GridLayoutManager) {
            firstVisiblePos = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
            int[] firstPos = new int[slm.getSpanCount()];
            slm.findFirstVisibleItemPositions(firstPos);
            for (int i = 0; i < firstPos.length; i++) {
                if (i == 0 || firstPos[i] < firstVisiblePos) {
                    firstVisiblePos = firstPos[i];
                }
            }
        }
        return firstVisiblePos;
    }

    /**
     * Returns 0 with no layout manager or an unsupported type. For staggered grids the largest
     * per-span value is returned.
     */
    public int getLastVisiblePosition() {
        int lastVisiblePos = 0;
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            lastVisiblePos = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof GridLayoutManager) {
            lastVisiblePos = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
            int[] lastPos = new int[slm.getSpanCount()];
            slm.findLastVisibleItemPositions(lastPos);
            for (int i = 0; i < lastPos.length; i++) {
                if (lastPos[i] > lastVisiblePos) {
                    lastVisiblePos = lastPos[i];
                }
            }
        }
        return lastVisiblePos;
    }

    public int getCount() {
        HeaderFooterRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
        // Returns 0 when no adapter is set.
        return recyclerAdapter != null ? recyclerAdapter.dataCount() : 0;
    }

    public int getHeaderViewsCount() {
        HeaderFooterRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
        // Before an adapter is set, the stored list gives the count.
        return recyclerAdapter != null ? recyclerAdapter.headerCount() : headerViews.size();
    }

    public int getFooterViewsCount() {
        HeaderFooterRecyclerAdapter recyclerAdapter = getRecyclerAdapter();
        return recyclerAdapter != null ? recyclerAdapter.footerCount() : footerViews.size();
    }
}
