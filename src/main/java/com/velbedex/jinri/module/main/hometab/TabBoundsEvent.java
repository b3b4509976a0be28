/*
 * Bus event carrying a channel id and a rectangle for that channel's tab bounds.
 */
package com.velbedex.jinri.module.main.hometab;

import android.graphics.Rect;

import com.velbedex.jinri.base.BaseEvent;

public class TabBoundsEvent extends BaseEvent {

    public Rect bounds;

    public String channelId;

    public TabBoundsEvent(Rect bounds, String channelId) {
        this.bounds = bounds;
        this.channelId = channelId;
    }
}
