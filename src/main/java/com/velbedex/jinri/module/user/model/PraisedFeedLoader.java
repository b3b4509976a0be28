/*
 * Feed cache manager for the praised list that turns off cache loading, cache writing and
 * dividers. prepareItems runs the parent's preparation first, then marks each loaded feed as
 * praised and records that status in FeedPraiseManager when it is not already recorded there.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.jinri.module.feed.FeedPraiseManager;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.List;

public class PraisedFeedLoader extends FeedCacheManager {

    public PraisedFeedLoader(Channel channel) {
        super(channel);
    }

    @Override
    public void loadCache(final FeedRequest feedRequest) {
        // praised feeds are not read from cache
    }

    @Override
    protected void loadCacheIfNeeded() {
    }

    @Override
    protected void addDividerIfNeeded(final FeedRequest feedRequest, final List<RawFeedItem> mDataSource) {
        // no divider for praised feeds
    }

    @Override
    public void writeCacheAsync(final String feedsJson) {
        // praised feeds are not written to cache
    }

    @Override
    protected void prepareItems(final FeedRequest feedRequest, final List<RawFeedItem> rawFeedItems) {
        super.prepareItems(feedRequest, rawFeedItems);
        for (RawFeedItem feed : rawFeedItems) {
            // Every item in this loader comes from the user's praise list, so it is set to praised
            // whatever the server sent.
            if (!feed.hasPraised) {
                feed.hasPraised = true;
            }
            // Saves only when FeedPraiseManager does not already report the feed as praised; after
            // the line above, the saved value is always true.
            if (!FeedPraiseManager.isPraised(feed)) {
                FeedPraiseManager.savePraiseStatus(feed, feed.hasPraised);
            }
        }
    }
}
