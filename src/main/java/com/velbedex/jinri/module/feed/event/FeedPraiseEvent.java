package com.velbedex.jinri.module.feed.event;

import com.velbedex.jinri.base.BaseEvent;

/**
 * Praise state of one feed, for every list that shows it.
 */
public class FeedPraiseEvent extends BaseEvent {
    public String feedId;
    public String praiseCount;
    public boolean hasPraised;

    public FeedPraiseEvent(String feedId, String praiseCount, boolean hasPraised) {
        this.feedId = feedId;
        this.praiseCount = praiseCount;
        this.hasPraised = hasPraised;
    }
}
