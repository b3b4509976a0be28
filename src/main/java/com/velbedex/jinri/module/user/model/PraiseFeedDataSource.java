/*
 * Supplies the praised-feeds list for one user. It pairs a cache that never stores or reads data
 * with an authenticated GET request to the praise feed endpoint, paged by the id of the last
 * loaded feed.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.data.cache.FeedCache;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

public class PraiseFeedDataSource extends BaseFeedDataProvider {
    private RawUserInfo userInfo;

    public PraiseFeedDataSource(RawUserInfo userInfo, Channel channel) {
        super(channel);
        this.userInfo = userInfo;
    }

    @Override
    protected FeedCache createDataSource(Channel channel) {
        // PraisedFeedLoader skips every cache read and write, so each load comes from the network.
        return new PraisedFeedLoader(channel);
    }

    @Override
    protected ObjectHttpRequest buildRequest(FeedRequest feedRequest) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        request.setUrl("https://api.server.example/biz_nyg/nyg/getUserPraiseFeedList");
        // Forces this request to bypass the cache on every load of this list.
        feedRequest.ignoreCache = true;

        RawFeedItem lastItem = dataSource.getLastItem();
        // Only a load-more with at least one item already loaded sends last_fid as a URL
        // parameter; a refresh, or an empty list, takes the other branch and sends no URL
        // last_fid.
        if (lastItem != null && feedRequest.refresh == Refresh.LOADMORE) {
            request.addUrlParam("last_fid", lastItem.feedId);
        } else {
            request.addHeadParam("last_fid", "");
        }
        // userInfo must be non-null here, since its id is read without a check.
        request.addUrlParam("user", userInfo.userId);
        return request;
    }
}
