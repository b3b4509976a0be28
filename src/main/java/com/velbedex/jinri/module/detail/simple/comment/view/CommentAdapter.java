/*
 * Adapts a list of CommentItem rows to a header/footer-aware RecyclerView by mapping each item's
 * cell type to a cell object that builds and binds its own view. Creating a holder makes the cell,
 * tags its view with it and wraps both in a CommentViewHolder; binding hands the item and position
 * to that cell. The action listener is passed into each cell when it is created, so it must be set
 * before the first rows are laid out.
 */
package com.velbedex.jinri.module.detail.simple.comment.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CellBase;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell2;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentViewHolder;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.ReplyPreviewCell;
import com.velbedex.jinri.module.detail.simple.comment.replylist.CommentReplyHeaderCell;
import com.velbedex.jinri.module.detail.simple.praiselist.PraiseListCell;
import com.velbedex.jinri.module.subscribe.subscribeuserlist.SubscribeUserListCell;
import com.velbedex.jinri.module.exportedui.recyclerview.HeaderFooterRecyclerAdapter;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;

public class CommentAdapter extends HeaderFooterRecyclerAdapter<CommentViewHolder, CommentItem> {
    private Context context;
    private PullRefreshRecyclerView recyclerView;
    private CommentActionListener actionListener;

    public CommentAdapter(Context context,
                          PullRefreshRecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The image-loading and visibility callbacks required by the base adapter do nothing here.
     */
    @Override
    public void load(ImageLoader2.ImageResult batch) {

    }

    @Override
    public void cancel(ImageLoader2.ImageResult batch) {

    }

    @Override
    public void loadSized(ImageLoader2.ImageResult batch, int viewPosition, int adapterPosition) {

    }

    /**
     * A missing item yields type 0, the plain comment cell type.
     */
    @Override
    public int getViewType(int position) {
        CommentItem item = getItem(position);
        return item != null ? item.mCellType : 0;
    }

    @Override
    public void bindItemViewHolder(CommentViewHolder holder, int position) {
        CommentItem item = getItem(position);
        holder.cell.bind(item, position);
    }

    /**
     * Tagging the view with its cell lets code that only has the View reach the cell, and the
     * holder keeps the same cell for later binding.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        CellBase cell = createCell(parent, viewType);
        View view = cell.getView();
        if (view != null) {
            view.setTag(cell);
        }
        return new CommentViewHolder(view, cell);
    }

    /**
     * Maps view types 0 to 4 onto the comment, reply preview, reply header, praise list and
     * subscribe user list cells. Any other value falls back to the comment cell; for example, type
     * 7 gives a CommentCell2. The cell receives whichever listener is set at this moment.
     */
    public CellBase createCell(ViewGroup parent, int viewType) {
        CellBase cell;

        switch (viewType) {
            case 0:
                cell = new CommentCell2(context);
                break;
            case 1:
                cell = new ReplyPreviewCell(context);
                break;
            case 2:
                cell = new CommentReplyHeaderCell(context);
                break;
            case 3:
                cell = new PraiseListCell(context);
                break;
            case 4:
                cell = new SubscribeUserListCell(context);
                break;
            default:
                cell = new CommentCell2(context);
                break;
        }
        if (cell != null) {
            cell.setupView(null, actionListener, parent);
        }
        return cell;
    }

    @Override
    public void onItemVisible(int batchType, int lastPosition) {

    }
}
