/*
 * Feed cache in which each server batch or cached file simply replaces the in-memory list, with no
 * divider, duplicate filter or per-mode merge. It reuses the base class's file read, item
 * preparation and async write, and counts as valid only items whose id is "rank_section_id".
 */
package com.velbedex.jinri.module.feed.data.cache;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.data.FeedDataListener;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.List;

public class RankFeedCacheManager extends FeedCacheManager {
    public RankFeedCacheManager(Channel channel) {
        super(channel);
    }

    @Override
    public void setCallback(FeedDataListener callback) {
        super.setCallback(callback);
    }

    @Override
    public void loadCache(FeedRequest feedReq) {
        super.loadCache(feedReq);
    }

    @Override
    public int countValidItems(List<RawFeedItem> feedItems) {
        return super.countValidItems(feedItems);
    }

    @Override
    public boolean isValidItem(RawFeedItem feed) {
        // So countValidItems counts only entries with that id and non-null content.
        return super.isValidItem(feed) && feed.feedId.equals("rank_section_id");
    }

    @Override
    public List<RawFeedItem> handleServerData(FeedRequest req, RawFeedData data) {
        UploadLogger.logDebug(TAG, " channel:" + channelId + " handleData from server begin  req:" + req);
        // 只从缓存加载一次
        loadCacheIfNeeded();
        if (data.feedTimeLine == null) {
            UploadLogger.logDebug(TAG, " channel:" + channelId + " handleData from server feedTimeLine null");
        } else {
            UploadLogger.logDebug(TAG, " channel:" + channelId + " data from server size:" + data.feedTimeLine.size());
            // 预加工服务端新闻
            prepareItems(req, data.feedTimeLine);
            mergeCacheList(data.feedTimeLine, req.refresh);
        }
        // 写入缓存文件
        writeCacheAsync(cachePath);
        UploadLogger.logDebug(TAG, " channel:" + channelId + " req:" + req.refresh + " handleData from server end");
        return data.feedTimeLine;
    }

    @Override
    protected void mergeCacheList(List<RawFeedItem> data, Refresh refresh) {
        // Replaces the reference instead of copying, whatever the mode; later synchronized blocks
        // lock the new list, and changes made to the caller's list also change the cache.
        this.feedItems = data;
    }

    @Override
    public RawFeedItem getLastItem() {
        return super.getLastItem();
    }
}
