/*
 * Bus event reporting whether a given feed in a given channel is currently visible or hidden.
 */
package com.velbedex.jinri.module.feed.event;

import com.velbedex.jinri.base.BaseEvent;

public class FeedVisibilityEvent extends BaseEvent {
    public String feedId;
    public String channelId;
    public boolean visible;

    public FeedVisibilityEvent(String feedId, String channelId, boolean visible) {
        this.feedId = feedId;
        this.channelId = channelId;
        this.visible = visible;
    }
}
