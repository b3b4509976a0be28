/*
 * Bus event that pairs a feed id with a position in the list.
 */
package com.velbedex.jinri.module.feed.event;

import com.velbedex.jinri.base.BaseEvent;

public class FeedPositionEvent extends BaseEvent{
    public String feedId;
    public int position;

    public FeedPositionEvent(String feedId,int position) {
        this.feedId = feedId;
        this.position = position;
    }
}
