package com.velbedex.jinri.module.share.model;

import com.velbedex.jinri.base.BaseEvent;

/**
 * Share result on RxBus: type is the target (3 Weibo, ...), eventType the result (1 ok, 2 fail,
 * 3 cancel).
 */
public class ShareTypeBinding extends BaseEvent {

    public final int type;

    public ShareTypeBinding(Class<?> source, int type, int eventType) {
        super(source);
        this.type = type;
        this.eventType = eventType;
    }
}
