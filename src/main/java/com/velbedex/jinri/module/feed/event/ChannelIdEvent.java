/*
 * Bus event naming a channel. BaseFeedDataProvider saves its cache when the id matches its own
 * channel.
 */
package com.velbedex.jinri.module.feed.event;

import com.velbedex.jinri.base.BaseEvent;

public class ChannelIdEvent extends BaseEvent {
    public String channelId;

    public ChannelIdEvent(String channelId) {
        this.channelId = channelId;
    }
}
