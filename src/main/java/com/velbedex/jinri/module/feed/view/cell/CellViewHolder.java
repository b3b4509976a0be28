/*
 * Pairs a RecyclerView row view with the FeedCell that drives it, so the cell can be reached from
 * the holder.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CellViewHolder extends RecyclerView.ViewHolder {
    public FeedCell cell;

    public CellViewHolder(View view, FeedCell c) {
        super(view);
        cell = c;
    }

}
