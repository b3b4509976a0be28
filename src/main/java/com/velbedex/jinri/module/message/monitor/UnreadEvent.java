package com.velbedex.jinri.module.message.monitor;

import com.velbedex.jinri.base.BaseEvent;

/**
 * Unread-message state: silent clears the unread dot, otherwise it shows; data is what arrived.
 */
public class UnreadEvent extends BaseEvent {
    public boolean silent;
    public Object data;

    public UnreadEvent(boolean silent, Object data) {
        this.silent = silent;
        this.data = data;
    }
}
