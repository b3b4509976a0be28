/*
 * Adapts a list of RawFeedItem to CellViewHolders through the header/footer base adapter. The view
 * type is the item's mCellType. createCell maps that type to a FeedCell, sets the cell up with the
 * current callback and tags its view with it, and binding delegates to the cell. The image-loader
 * hooks and onItemVisible do nothing here. setCallback must be called before holders are created,
 * because each cell receives the callback only once, at setup.
 */
package com.velbedex.jinri.module.feed.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.module.exportedui.recyclerview.HeaderFooterRecyclerAdapter;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.feed.cell.SectionDividerCell;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.view.cell.CellSizes;
import com.velbedex.jinri.module.feed.view.cell.CellViewHolder;
import com.velbedex.jinri.module.feed.view.cell.DividerCell;
import com.velbedex.jinri.module.feed.view.cell.FeedCell;

public class FeedRecyclerAdapter extends HeaderFooterRecyclerAdapter<CellViewHolder, RawFeedItem> {

    private FeedItemCallback callback;
    private Context context;
    private PullRefreshRecyclerView recyclerView;

    public FeedRecyclerAdapter(Context context, PullRefreshRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setCallback(FeedItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public void cancel(ImageLoader2.ImageResult holder) {
    }

    @Override
    public void load(ImageLoader2.ImageResult holder) {

    }

    @Override
    public void loadSized(ImageLoader2.ImageResult holder, int current, int total) {

    }

    @Override
    public void onItemVisible(int count, int size) {

    }

    @Override
    public int getViewType(int position) {
        RawFeedItem cellData = getItem(position);
        // A missing item gives type 0, which createCell builds as a CellSizes.
        return cellData != null ? cellData.mCellType : 0;
    }

    @Override
    public void bindItemViewHolder(CellViewHolder viewHolder, int position) {
        RawFeedItem cellData = getItem(position);
        viewHolder.cell.bind(cellData, position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        FeedCell cell = createCell(parent, viewType);
        View view = cell.getView();
        if (view != null) {
            // The tag lets code that holds only the item view reach its FeedCell.
            view.setTag(cell);
        }
        return new CellViewHolder(view, cell);
    }

    public FeedCell createCell(ViewGroup parent, int viewType) {
        FeedCell cell;
        // Types 0 and any unlisted type build a CellSizes, type 1 builds a DividerCell and type 2
        // builds a SectionDividerCell. For example, an mCellType of 7 falls to default and yields
        // a CellSizes.
        switch (viewType) {
            case 0:
                cell = new CellSizes(context);
                break;
            case 1:
                cell = new DividerCell(context);
                break;
            case 2:
                // 帖子与帖子之间的分割线
                cell = new SectionDividerCell(context);
                break;
            default:
                cell = new CellSizes(context);
                break;
        }

        if (cell != null) {
            // The cell gets the callback held at this moment. Later setCallback calls do not reach
            // cells already created.
            cell.setupView(null, callback, parent);
        }
        return cell;
    }


}
