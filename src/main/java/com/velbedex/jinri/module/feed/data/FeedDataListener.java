/*
 * Receives cache state reports and feed responses from a data provider.
 */
package com.velbedex.jinri.module.feed.data;

import com.velbedex.jinri.module.feed.model.FeedRespData;

public interface FeedDataListener {
    void onCacheState(CacheState state);


    void onFeedData(FeedRespData data);
}
