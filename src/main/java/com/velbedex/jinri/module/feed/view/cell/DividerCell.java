/*
 * Divider row in the feed: it inflates its own layout, has no child views to look up, and reports
 * a click anywhere on the row to the callback with its bound position.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

public class DividerCell extends BaseFeedCell {
    public DividerCell(Context context) {
        super(context);
    }

    @Override
    public void bind(RawFeedItem item, int position) {
        super.bind(item, position);
        // This uses view, so setupView must already have run; the listener is replaced on each
        // bind and reads position at click time.
        setClickListener();
    }

    @Override
    protected void initViews() {

    }

    protected void setClickListener() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCellClick(v, position);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.channel_new_item_divider;
    }
}
