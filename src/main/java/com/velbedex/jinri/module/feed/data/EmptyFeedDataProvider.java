/*
 * Provider that never loads data. loadData answers the listener with a null response, and the
 * cache, delete and release calls do nothing.
 */
package com.velbedex.jinri.module.feed.data;

import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

public class EmptyFeedDataProvider implements FeedDataProvider {
    protected Channel channel;
    FeedDataListener listener;

    public EmptyFeedDataProvider(Channel channel) {
        this.channel = channel;


    }

    @Override
    public void onRequest(FeedRequest request) {

    }

    @Override
    public void onDeleteFeed(DeleteFeedSucEvent deleteItemEvent) {

    }

    @Override
    public void loadData(final FeedRequest request) {
        // setListener must be called first, and the listener must accept a null FeedRespData.
        listener.onFeedData((FeedRespData) null);
    }

    @Override
    public void release() {

    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void setListener(FeedDataListener listener) {
        this.listener = listener;
    }
}
