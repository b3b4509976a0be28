/*
 * Contract the feed uses for each row: setupView creates or reuses the row view from getLayoutId,
 * getView returns it, and bind attaches the item and its index.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.view.FeedItemCallback;

public interface FeedCell {
    void setupView(View convertView, FeedItemCallback callback, ViewGroup parent);
    int getLayoutId();
    View getView();
    /** 所有卡片必须要有item模型和索引 */
    void bind(RawFeedItem item, int position);
}
