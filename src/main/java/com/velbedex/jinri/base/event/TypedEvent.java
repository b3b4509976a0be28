/*
 * Event that carries only a source class and an integer type, both fixed at construction.
 */
package com.velbedex.jinri.base.event;

import com.velbedex.jinri.base.BaseEvent;

public class TypedEvent extends BaseEvent {

    public TypedEvent(Class<?> cls, int eventType) {
        super(cls);
        this.eventType = eventType;

    }
}
