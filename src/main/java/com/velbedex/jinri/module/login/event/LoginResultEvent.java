/*
 * Bus event carrying a source class, an event type and a result code fixed when it is built.
 */
package com.velbedex.jinri.module.login.event;

import com.velbedex.jinri.base.BaseEvent;

public class LoginResultEvent extends BaseEvent {

    public final int code;

    public LoginResultEvent(Class<?> source, int code, int eventType) {
        super(source);
        this.code = code;
        this.eventType = eventType;
    }
}
