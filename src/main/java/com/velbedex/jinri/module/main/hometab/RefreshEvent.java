/*
 * Bus event asking the channel bar to refresh; it carries no data.
 */
package com.velbedex.jinri.module.main.hometab;

import com.velbedex.jinri.base.BaseEvent;

/**
 *  频道栏刷新事件
 */
public class RefreshEvent extends BaseEvent {

    public RefreshEvent() {
    }
}
