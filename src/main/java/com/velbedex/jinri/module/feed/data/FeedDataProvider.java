/*
 * Contract for a feed data source: network loads through loadData, cache answers through
 * onRequest, deletion handling, listener wiring and teardown through release.
 */
package com.velbedex.jinri.module.feed.data;

import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

public interface FeedDataProvider {
    void loadData(FeedRequest request);


    void onRequest(FeedRequest request);

    void setListener(FeedDataListener listener);

    void onDeleteFeed(DeleteFeedSucEvent deleteItemEvent);

    void release();

    Channel getChannel();

}
