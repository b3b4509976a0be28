/*
 * Holds a row view together with the CellBase that fills it, exposed through the public cell
 * field.
 */
package com.velbedex.jinri.module.detail.simple.comment.view.cell;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommentViewHolder extends RecyclerView.ViewHolder {
    public CellBase cell;

    public CommentViewHolder(View itemView, CellBase cell) {
        super(itemView);
        this.cell = cell;
    }
}
