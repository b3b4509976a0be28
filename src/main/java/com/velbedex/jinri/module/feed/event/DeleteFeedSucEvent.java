/*
 * Event carrying the id of a deleted feed and its channel. BaseFeedDataProvider.onDeleteFeed
 * removes the item with that feed id from its cache. Only the feed id is used there; the channel
 * id travels along and appears in toString.
 */
package com.velbedex.jinri.module.feed.event;

import com.velbedex.jinri.base.BaseEvent;

public class DeleteFeedSucEvent extends BaseEvent {
    public String feedId;
    public String channelId;

    public DeleteFeedSucEvent(String feedId,String channelId){
        this.feedId = feedId;
        this.channelId = channelId;
    }


    @Override
    public String toString() {
        return "DeleteFeedSucEvent{" +
                "feedId='" + feedId + '\'' +
                ", channelId='" + channelId + '\'' +
                '}';
    }
}
