package com.velbedex.jinri.module.feed.data.cache;

import com.velbedex.jinri.module.feed.data.FeedDataListener;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

import java.util.List;

/**
 * A per-channel feed cache: loading, validity counting, merging server data and persisting.
 */
public interface FeedCache {
    void setCallback(FeedDataListener callback);

    /**
     * 加载缓存
     * @param feedReq
     */
    void loadCache(FeedRequest feedReq);

    /**
     * 过滤新闻数目
     * @param feedItems
     * @return
     */
    int countValidItems(List<RawFeedItem> feedItems);

    /**
     * 判断是否为可显示的新闻
     * @param feed
     * @return
     */
    boolean isValidItem(RawFeedItem feed);

    /**
     * 处理服务端数据
     * @param req
     * @param data
     * @return
     */
    List<RawFeedItem> handleServerData(FeedRequest req, RawFeedData data);

    /**
     * 获取列表最后一个新闻
     * @return
     */
    RawFeedItem getLastItem();

    /**
     * Returns whether an item with that id was removed.
     */
    boolean removeItem(String feedId);

    /**
     * Persists the current list asynchronously.
     */
    void saveCache();
}
