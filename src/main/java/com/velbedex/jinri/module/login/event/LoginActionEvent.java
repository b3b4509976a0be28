/*
 * Bus event carrying a source class and event type; ProfileEditor posts 1 on profile-update
 * success, 2 on failure.
 */
package com.velbedex.jinri.module.login.event;

import com.velbedex.jinri.base.BaseEvent;

/**
 * 登录用户操作事件
 */
public class LoginActionEvent extends BaseEvent {

    public LoginActionEvent(Class<?> source, int eventType) {
        super(source);
        this.eventType = eventType;
    }
}
