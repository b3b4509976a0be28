/*
 * RecyclerView holder that pairs an item view with the MessageCell that built it, keeping the cell
 * reachable through the holder.
 */
package com.velbedex.jinri.module.message.view.cell;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MessageCellHolder extends RecyclerView.ViewHolder {

    public MessageCell cell;

    public MessageCellHolder(View itemView, MessageCell cell) {
        super(itemView);
        this.cell = cell;
    }

}
