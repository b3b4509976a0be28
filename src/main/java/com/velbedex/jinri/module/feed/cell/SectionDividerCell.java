/*
 * Feed list cell that shows a section title taken from the item's feed content. Subclasses can add
 * more binding through bindExtra, which runs after the title is set.
 */
package com.velbedex.jinri.module.feed.cell;

import android.content.Context;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.view.cell.BaseFeedCell;

public class SectionDividerCell extends BaseFeedCell {

    private TextView titleView;

    public SectionDividerCell(Context context) {
        super(context);
    }

    @Override
    public void bind(RawFeedItem item, int pos) {
        super.bind(item, pos);
        // item and item.feedContent must be non-null. titleView is assigned in initViews.
        titleView.setText(item.feedContent.title);

        bindExtra();
    }


    /**
     * Empty hook for subclasses; it runs at the end of bind.
     */
    protected void bindExtra(){}

    @Override
    public int getLayoutId() {
        return R.layout.channel_rank_section_divider;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) view.findViewById(R.id.text);
    }

}
