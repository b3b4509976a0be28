/*
 * Holds the three views of one share-sheet grid cell, looked up once when the holder is built, so
 * binding never has to search the layout again.
 */
package com.velbedex.jinri.module.share.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbedex.jinri.R;

public class ShareIconViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public ImageView icon;
    public TextView appName;

    public ShareIconViewHolder(View itemView) {
        super(itemView);
        // The item layout must contain all three ids, or the matching field stays null.
        container = itemView.findViewById(R.id.share_item_container);
        icon = (ImageView) itemView.findViewById(R.id.share_item_icon);
        appName = (TextView) itemView.findViewById(R.id.share_item_name);
    }
}
