/*
 * Wraps a list of data items in a RecyclerView adapter that puts registered header views before
 * them and footer views after them, so adapter positions run headers, then data, then footers.
 * Header and footer views get view types from a counter shared by every instance, keyed by the
 * view's hash code, and onCreateViewHolder wraps each one in a RecyclerHeaderFooterWrapper. Data
 * positions are shifted by the header count and passed to the subclass through the
 * ViewHolderDelegate methods. When the adapter is attached to a grid or staggered grid, headers
 * and footers span the full row.
 */
package com.velbedex.jinri.module.exportedui.recyclerview;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.module.exportedui.view.PullRefreshListView;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class HeaderFooterRecyclerAdapter<VH extends RecyclerView.ViewHolder, M> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ImageLoader, ViewHolderDelegate<VH, M>, PullRefreshListView.ItemVisibleListener {

    protected List<M> dataList;
    /**
     * Keyed by view type. SparseArrayCompat keeps its keys sorted, so a header's adapter position
     * is the rank of its key, and a view given a new type gets a larger key than the earlier ones
     * and so follows them.
     */
    public SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();
    public SparseArrayCompat<View> footerViews = new SparseArrayCompat<View>();
    /**
     * Static, so type ids handed out by any instance of this adapter in the process never repeat;
     * 128 is added to every value taken from it.
     */
    private static final AtomicInteger viewTypeCounter = new AtomicInteger();
    /**
     * Maps a view's hashCode to the type it was given, so adding the same view again reuses its
     * type instead of taking a new one.
     */
    private HashMap<Integer, Integer> viewTypeIds = new HashMap<Integer, Integer>();
    protected int pageNumber = 0;
    protected ActivityStack configHelper = null;

    public HeaderFooterRecyclerAdapter() {
        resetPage();
        configHelper = ActivityStack.getInstance();
    }

    public void resetPage() {
        pageNumber = 0;
    }

    public final void addHeaderView2(View view) {
        int viewHash = view.hashCode();
        int viewType;
        if(viewTypeIds.containsKey(viewHash)){
            viewType = viewTypeIds.get(viewHash);
        }
        else {
            // Example: the first header or footer registered in the process gets 1 + 128 = 129,
            // and the next one gets 130.
            viewType = viewTypeCounter.incrementAndGet() + 128;
            viewTypeIds.put(viewHash, viewType);
        }
        headerViews.put(viewType, view);
        // A header's adapter position is its index among the header keys, because headers come
        // first.
        notifyItemInserted(headerViews.indexOfKey(viewType));
    }

    public final void addFooterView2(View view) {
        int viewHash = view.hashCode();
        int viewType;
        if(viewTypeIds.containsKey(viewHash)){
            viewType = viewTypeIds.get(viewHash);
        }
        else {
            viewType = viewTypeCounter.incrementAndGet() + 128;
            viewTypeIds.put(viewHash, viewType);
        }
        footerViews.put(viewType, view);
        // Example: with 2 headers, 10 data items and the new footer at footer index 0, the insert
        // is reported at adapter position 12.
        notifyItemInserted(footerViews.indexOfKey(viewType) + headerCount() + dataCount());
    }

    public void removeFooterView2(View view) {
        // The footer's index is taken before removal, and the data and header counts are read
        // afterwards; neither of those counts changes when a footer is removed.
        int removedIndex = removeFromCompat(footerViews, view);
        if (removedIndex != -1) {
            notifyItemRemoved(removedIndex + headerCount() + dataCount());
        }
    }

    /**
     * Returns the index the view held before it was removed. Returns -1 when the array is null or
     * empty, when the view is null, or when indexOfValue does not find the view.
     */
    private int removeFromCompat(SparseArrayCompat<View> array, View view) {
        if (array == null || array.size() == 0 || view == null) {
            return -1;
        }
        int idx = array.indexOfValue(view);
        if (idx >= 0) {
            array.removeAt(idx);
            return idx;
        }
        return -1;
    }

    public void clearHeaders() {
        int headerCount = headerViews.size();
        if (headerCount > 0) {
            headerViews.clear();
            // Headers always occupy adapter positions 0 to count - 1, so the whole block is
            // reported as removed from 0.
            notifyItemRangeRemoved(0, headerCount);
        }
    }

    public void clearFooters() {
        if (footerViews.size() > 0) {
            int headerAndDataSize = headerCount() + dataCount();
            footerViews.clear();
            getItemCount();
            notifyDataSetChanged();
        }
    }

    public int headerCount() {
        return headerViews.size();
    }

    public int footerCount() {
        return footerViews.size();
    }

    @Override
    public int getItemViewType(final int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            return footerViews.keyAt(position - headerCount() - dataCount());
        } else {
            return getViewType(position - headerCount());
        }
    }

    private boolean isHeaderPosition(int position) {
        return (headerViews.size() > 0 && position < headerCount());
    }

    private boolean isFooterPosition(int position) {
        // Example: with 2 headers and 10 items, positions 12 and above are footers.
        return (footerViews.size() > 0 && position >= headerCount() + dataCount());
    }

    public int dataCount() {
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }
    }

    /**
     * Only width and height are copied, so margins on the source params are lost. A null source
     * gives null.
     */
    protected RecyclerView.LayoutParams toRecyclerLayoutParams(ViewGroup.LayoutParams lp) {
        RecyclerView.LayoutParams temp = null;
        if (lp != null) {
            temp = new RecyclerView.LayoutParams(lp.width, lp.height);
        }
        return temp;
    }

    protected ViewGroup.LayoutParams getViewLayoutParams(View view) {
        ViewGroup.LayoutParams lp;
        // If the view already sits in a parent, the parent's layout params are used, not the
        // view's own.
        if(view.getParent() != null) {
            lp = ((ViewGroup) view.getParent()).getLayoutParams();
        } else {
            lp = view.getLayoutParams();
        }
        return lp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder alt = null;
        // The view type alone tells a header, a footer and a data row apart, using the keys handed
        // out by addHeaderView2 and addFooterView2.
        if (headerViews.get(viewType) != null) {
            View headerView = headerViews.get(viewType);
            RecyclerView.LayoutParams wrapperLayoutParams = toRecyclerLayoutParams(getViewLayoutParams(headerView));
            if (wrapperLayoutParams == null) {
                // Used when neither the view nor its parent has layout params: full width, height
                // from content.
                wrapperLayoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            FrameLayout wrapper = new RecyclerHeaderFooterWrapper(parent.getContext());
            // A View can have only one parent, so it is detached from its current container before
            // it goes into the new wrapper.
            if (headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            wrapper.setLayoutParams(wrapperLayoutParams);
            wrapper.addView(headerView);
            alt = new HeaderViewHolder(wrapper);
        } else if (footerViews.get(viewType) != null) {
            View footerView = footerViews.get(viewType);
            RecyclerView.LayoutParams wrapperLayoutParams = toRecyclerLayoutParams(getViewLayoutParams(footerView));
            if (wrapperLayoutParams == null) {
                wrapperLayoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            FrameLayout wrapper = new RecyclerHeaderFooterWrapper(parent.getContext());
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            wrapper.setLayoutParams(wrapperLayoutParams);
            wrapper.addView(footerView);
            alt = new FooterViewHolder(wrapper);
        } else {
            // Any type that is not a header or footer key goes to the subclass.
            alt = createItemViewHolder(parent, viewType);
        }

        return alt;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // Header and footer views are built up front, so binding only calls the overridable
            // hook, which does nothing by default.
            bindSpecialViewHolder(holder);
            return;
        }

        // Unchecked cast: every non-header, non-footer holder must be the VH that
        // createItemViewHolder returned.
        bindItemViewHolder((VH) holder, position - headerViews.size());
    }

    public void bindSpecialViewHolder(RecyclerView.ViewHolder holder) {
        // Do nothing here
    }

    /**
     * Takes an index into dataList, not an adapter position, so a caller holding an adapter
     * position must subtract headerCount first. Returns null outside 0 to size - 1.
     */
    public M getItem(int position) {
        if (getItemCount() == 0 || dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public int getItemCount() {
        return headerCount() + footerCount() + dataCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The span lookup is installed only if a GridLayoutManager is already set when the adapter
        // is attached.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if(manager instanceof GridLayoutManager){
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // Headers and footers take the full row
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    boolean isSpecial = (isFooterPosition(position) || isHeaderPosition(position));
                    // Example: with a span count of 3, a header or footer takes all 3 spans and
                    // each data item takes 1.
                    return isSpecial ? gridManager.getSpanCount() : 1;
                }
            });

        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        int position = holder.getLayoutPosition();
        // Staggered grids have no span lookup, so each header or footer item is marked full span
        // as it comes on screen.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams
                && (isFooterPosition(position) || isHeaderPosition(position))) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    public void setData(List<M> dataList) {
        // Keeps the caller's list object itself and sends no change notification.
        this.dataList = dataList;
    }

    public List<M> getData() {
        return this.dataList;
    }

    public void replaceData(List<? extends M> objList) {
        if (dataList != null) {
            // The existing list is emptied in place, so a list handed earlier to setData is
            // cleared as well.
            dataList.clear();
        } else {
            dataList = new ArrayList<M>();
        }

        if (objList != null) {
            dataList.addAll(objList);
        }
        notifyDataSetChanged();
    }

    public void prependData(List<? extends M> objList) {
        if (dataList != null) {
            // objList must not be null on either branch, because its size is read without a check.
            if (objList.size() > 0) {
                dataList.addAll(0, objList);
                // The new items take data indexes 0 to n - 1, which are the adapter positions
                // right after the headers.
                notifyItemRangeInserted(headerCount(), objList.size());
            }
        } else {
            dataList = new ArrayList<M>();
            if (objList.size() > 0) {
                dataList.addAll(objList);
                notifyDataSetChanged();
            }
        }
    }

    public void appendData(List<? extends M> objList) {
        if (dataList == null) {
            dataList = new ArrayList<M>();
        }

        if (objList!= null && objList.size() > 0) {
            int oldDataSize = dataList.size();
            dataList.addAll(objList);
            // Example: with 2 headers, 10 existing items and 5 new ones, the insert is reported as
            // 5 items starting at position 12.
            notifyItemRangeInserted(oldDataSize + headerCount(), objList.size());
        }
    }

    public List<M> getDataList() {
        // Returns the same reference as the field, or null when no list is set.
        return null != dataList ? dataList : null;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
