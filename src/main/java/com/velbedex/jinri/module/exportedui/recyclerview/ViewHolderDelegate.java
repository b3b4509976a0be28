/*
 * Hooks a subclass implements to create, bind and type data-item holders;
 * HeaderFooterRecyclerAdapter passes positions with headers already subtracted.
 */
package com.velbedex.jinri.module.exportedui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface ViewHolderDelegate<VH, M> {
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
    public void bindItemViewHolder(VH vh, int position);
    public int getViewType(int position);
}
