/*
 * Loads the follow feed page by page with the refresh-all cache and its own endpoint. A REFRESH
 * becomes REFRESH_ALL and resets the page counter to 0. Each successful load advances the counter,
 * and buildRequest sends it as "p". The mode and page set here are later read by the base
 * buildRequest.
 */
package com.velbedex.jinri.module.feed.data;

import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.module.feed.data.cache.FeedCache;
import com.velbedex.jinri.module.feed.data.cache.RefreshAllCacheManager;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

public class FollowFeedDataProvider extends BaseFeedDataProvider {
    /**
     * Page sent with the next request. It is reset only by a REFRESH.
     */
    private int page = 0;

    public FollowFeedDataProvider(Channel channel) {
        super(channel);
    }

    @Override
    protected FeedCache createDataSource(Channel channel) {
        return new RefreshAllCacheManager(channel);
    }

    @Override
    public void loadData(FeedRequest request) {
        if(request.refresh == Refresh.REFRESH){
            request.refresh = Refresh.REFRESH_ALL;
            page = 0;
        }
        super.loadData(request);
    }

    @Override
    protected synchronized void onDataLoaded(FeedRequest request, RawFeedData respData) {
        super.onDataLoaded(request, respData);

        // Incremented after delivery, so the load after a refresh, which asked for page 0, asks
        // for page 1.
        page++;
    }

    @Override
    protected ObjectHttpRequest buildRequest(FeedRequest request) {
        ObjectHttpRequest httpRequest = super.buildRequest(request);
        // Added on top of the base parameters, so forward and lastId are still sent as well.
        httpRequest.addUrlParam("p",String.valueOf(page));

        return httpRequest;
    }

    @Override
    protected String getUrl() {
        return "https://www.feeds.example/biz_nyg/nyg/getFollowFeedTimeLine";
    }
}
