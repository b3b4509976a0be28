/*
 * Feed cache with all base behaviour, except that duplicate filtering is guarded to run only for
 * requests other than REFRESH_ALL; merging passes straight to the base.
 */
package com.velbedex.jinri.module.feed.data.cache;

import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.List;

/**
 * REFRESH_ALL请求的数据不去重
 */
public class RefreshAllCacheManager extends FeedCacheManager {
    public RefreshAllCacheManager(Channel channel) {
        super(channel);
    }

    @Override
    protected void filterDuplicates(FeedRequest req, List<RawFeedItem> data, List<RawFeedItem> cacheList) {
        // Keeps the check for any caller besides handleServerData, which already skips this call
        // for REFRESH_ALL.
        if (req.refresh != Refresh.REFRESH_ALL)
            super.filterDuplicates(req,data,cacheList);
    }

    @Override
    protected void mergeCacheList(List<RawFeedItem> data, Refresh refresh) {
        super.mergeCacheList(data, refresh);
    }

}
