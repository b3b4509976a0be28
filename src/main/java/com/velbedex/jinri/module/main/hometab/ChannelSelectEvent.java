/*
 * Bus event announcing that a channel was selected; it carries that channel's id.
 */
package com.velbedex.jinri.module.main.hometab;

import com.velbedex.jinri.base.BaseEvent;

/**
 * 频道选择
 */

public class ChannelSelectEvent extends BaseEvent {
    public String channelId;

    public ChannelSelectEvent(String channelId) {
        this.channelId = channelId;
    }
}
