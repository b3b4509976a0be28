/*
 * An event that carries a list of raw feed items to the destination class; the list is stored as
 * passed.
 */
package com.velbedex.jinri.module.pubarticle.event;

import com.velbedex.jinri.base.BaseEvent;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

import java.util.List;

public class FeedListParams extends BaseEvent {

    public List<RawFeedItem> feedItems;

    public FeedListParams(Class<?> classOfDestination, List<RawFeedItem> feedItem) {
        super(classOfDestination);
        this.feedItems = feedItem;
    }

}
