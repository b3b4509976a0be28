/*
 * Carries the outcome of one follow or unfollow request. SubscribeManager posts it on RxBus with
 * success set from the server's answer, along with the target id and the requested direction.
 */
package com.velbedex.jinri.module.subscribe;

import com.velbedex.jinri.base.BaseEvent;

public class FollowEvent extends BaseEvent {
    public String followId;
    public boolean isFollow;
    public boolean success;

    public FollowEvent(boolean success, String followId, boolean isFollow) {
        this.success = success;
        this.followId = followId;
        this.isFollow = isFollow;
    }

    @Override
    public String toString() {
        return "FollowEvent{" +
                "followId='" + followId + '\'' +
                ", isFollow=" + isFollow +
                ", success=" + success +
                '}';
    }
}
