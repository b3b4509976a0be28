package com.velbedex.jinri.module.feed.event;

import com.velbedex.jinri.base.BaseEvent;

/**
 * Comment count of one feed, for every list that shows it.
 */
public class FeedCommentCountEvent extends BaseEvent {
    public String feedId;
    public int commentCount;

    public FeedCommentCountEvent(String feedId, int commentCount) {
        this.feedId = feedId;
        this.commentCount = commentCount;
    }
}
