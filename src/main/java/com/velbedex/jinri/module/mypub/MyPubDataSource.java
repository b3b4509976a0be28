/*
 * Adapts FeedCacheManager for the published-feed list with caching and divider insertion turned
 * off: each overridden hook returns without acting, leaving only the inherited logic, such as
 * handleServerData and removeItem, active.
 */
package com.velbedex.jinri.module.mypub;

import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.List;

public class MyPubDataSource extends FeedCacheManager {

    public MyPubDataSource(Channel channel) {
        super(channel);
    }

    @Override
    protected void addDividerIfNeeded(FeedRequest request, List<RawFeedItem> rawFeedItems) {

    }

    @Override
    public void writeCacheAsync(String rawJson) {

    }

    @Override
    protected void loadCacheIfNeeded() {

    }

    @Override
    public void loadCache(FeedRequest feedRequest) {

    }
}
