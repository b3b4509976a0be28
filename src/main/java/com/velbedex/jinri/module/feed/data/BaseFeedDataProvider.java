/*
 * Loads one channel's feed from the network, parses the JSON into RawFeedItem lists, passes them
 * through a FeedCache and reports a FeedRespData to the listener. The constructor creates the
 * cache through the overridable createDataSource and subscribes to RxBus: a ChannelIdEvent for
 * this channel saves the cache, and on the "tl_hot" channel, published items are injected as if a
 * refresh had returned them. loadData builds the request with buildRequest and getUrl, parses the
 * body with parseFeedData, and sends the outcome to onDataLoaded or onDataError. Subclasses change
 * behaviour by overriding these hooks. release ends every subscription.
 */
package com.velbedex.jinri.module.feed.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.model.RawDetailData;
import com.velbedex.jinri.module.feed.data.cache.FeedCache;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.event.ChannelIdEvent;
import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.model.ShareInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.pubarticle.event.FeedListParams;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFeedDataProvider implements FeedDataProvider {

    /**
     * loadData, buildRequest, onDeleteFeed and the log lines call getChannelId on this field
     * without a null check.
     */
    protected Channel channel;

    /**
     * Answers onRequest, merges and filters server items, and supplies the last item used for
     * load-more paging.
     */
    protected FeedCache dataSource;

    /**
     * Receives every response. While it is null, results are dropped.
     */
    protected FeedDataListener listener;

    /**
     * Holds every RxBus subscription so that release can end them together.
     */
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public BaseFeedDataProvider(Channel channel) {
        this.channel = channel;
        // createDataSource is an overridable call made from the constructor. A subclass override
        // therefore runs before that subclass's own field initializers.
        this.dataSource = createDataSource(channel);

        // Only the "tl_hot" channel accepts published items. A null channel skips this step but
        // still subscribes below.
        if (this.channel != null && this.channel.getChannelId().equals("tl_hot")) {
            subscribePubArticles();
        }

        // Every provider receives every ChannelIdEvent; onChannelEvent keeps only the ones for its
        // own channel.
        subscriptions.add(RxBus.getInstance().toObservable(ChannelIdEvent.class).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                onChannelEvent((ChannelIdEvent) o);
            }
        }));
    }

    /**
     * Hook for subclasses that need a cache with different merge rules.
     */
    protected FeedCache createDataSource(Channel channel) {
        return new FeedCacheManager(channel);
    }

    public void subscribePubArticles() {
        rx.functions.Action1 pubArticleAction = new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                addWeiboFeeds((FeedListParams) o);
            }
        };
        subscriptions.add(RxBus.getInstance().toObservable(FeedListParams.class).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(pubArticleAction));
    }

    protected void onChannelEvent(ChannelIdEvent channelEvent) {
        // Events naming any other channel are ignored.
        if (channel != null && channel.getChannelId().equals(channelEvent.channelId)) {
            dataSource.saveCache();
        }
    }

    @Override
    public void onDeleteFeed(DeleteFeedSucEvent deleteItemEvent) {
        // The removal result is only logged; the listener is not notified.
        boolean removeState = dataSource.removeItem(deleteItemEvent.feedId);
        UploadLogger.logDebug("deleteFeed", "deleteFeed provider  feedid:" + deleteItemEvent.feedId + " channel:" + channel.getChannelId() + " suc:" + removeState);
    }

    /**
     * Keeps only the items the cache accepts and gives each one the current user's info. The
     * survivors are then delivered through onDataLoaded as a successful REFRESH tagged "addweibo".
     */
    private void addWeiboFeeds(FeedListParams feedListParams) {
        if (feedListParams != null && feedListParams.feedItems != null && feedListParams.feedItems.size() > 0) {
            List<RawFeedItem> feedItems = feedListParams.feedItems;
            Iterator<RawFeedItem> iterator = feedItems.iterator();
            while (iterator.hasNext()) {
                RawFeedItem feed = iterator.next();
                UploadLogger.logInfo("ChannelDataProvider", " add weibo feedId:" + feed.feedId);
                if (!dataSource.isValidItem(feed)) {
                    // Removes the item from the event's own list in place, so the list held by the
                    // publisher shrinks as well.
                    iterator.remove();
                } else {
                    //替换用户信息。
                    feed.user_info = UserCenterManager.getInstance().getRawUserInfo();
                }
            }
            // If every item was rejected, nothing is delivered.
            if (feedItems.size() > 0) {
                FeedRequest request = new FeedRequest();
                request.refresh = Refresh.REFRESH;
                request.extra = "addweibo";

                RawFeedData respData = new RawFeedData();
                // "0" marks success, the same value the network callback checks for.
                respData.ret = "0";
                respData.feedTimeLine = feedItems;
                onDataLoaded(request, respData);
            }
        }
    }

    @Override
    public void onRequest(FeedRequest request) {
        // Answers from the cache only; no network request is made here.
        dataSource.loadCache(request);
    }

    @Override
    public void setListener(FeedDataListener listener) {
        this.listener = listener;
        // The cache receives the same listener, so its output and network results reach one place.
        this.dataSource.setCallback(listener);
    }

    /**
     * Builds a successful network response. The cache merges the server items for this request and
     * returns the list to show, countValidItems counts the ones it treats as valid, and hasMore
     * decides paging. Because this method and onDataError are synchronized, an injected batch and
     * a network result are never handled on this object at the same time.
     */
    protected synchronized void onDataLoaded(FeedRequest request, RawFeedData respData) {
        FeedRespData data = new FeedRespData();
        List<RawFeedItem> items = dataSource.handleServerData(request, respData);
        data.request = request;
        data.isSuccess = true;
        data.mDataFromWhere = FeedRespData.DataFromWhere.NET;
        data.feedTimeLine = items;
        data.validItemCount = dataSource.countValidItems(items);
        // The base version always reports more pages; RankFeedDataProvider returns false instead.
        data.hasMore = hasMore(request, items);

        if (listener != null) {
            listener.onFeedData(data);
        }
    }

    protected boolean hasMore(FeedRequest request, List<RawFeedItem> items) {
        return true;
    }

    protected synchronized void onDataError(FeedRequest request, String msg) {
        // A failure response carries only the request and the message. It has no item list.
        FeedRespData data = new FeedRespData();
        data.request = request;
        data.isSuccess = false;
        data.errorMsg = msg;

        if (listener != null) {
            listener.onFeedData(data);
        }
    }

    @Override
    public void loadData(final FeedRequest request) {

        UploadLogger.logInfo("ChannelDataProvider", "channel:" + channel.getChannelId() + " getData request:" + request);

        // buildRequest reads the cache's last item, so the paging position comes from whatever the
        // cache holds at the moment of the call.
        ObjectHttpRequest httpRequest = buildRequest(request);
        httpRequest.setEnabled(false);

        // The parser runs on the raw response body. parseFeedData catches its own exceptions and
        // always returns an object.
        httpRequest.setPayload(new Parser() {
            @Override
            public Object parse(String jsonString) throws Exception {

                UploadLogger.logInfo("ChannelDataProvider", "channel:" + channel.getChannelId() + " resp json:" + jsonString);
                return parseFeedData(jsonString);
            }
        });
        ThreadHelper.sendRequest(httpRequest, new RequestCallback() {

            @Override
            public void onSuccess(ObjectHttpRequest sentRequest, Object data) {
                // Any result that is not a RawFeedData, including null, is reported as an error.
                if (data instanceof RawFeedData) {
                    RawFeedData respData = (RawFeedData) data;
                    // Only ret "0" counts as success; otherwise the server's errmsg becomes the
                    // error text.
                    if ("0".equals(respData.ret)) {
                        onDataLoaded(request, respData);
                    } else {
                        onDataError(request, respData.errmsg);
                    }
                } else {
                    onDataError(request, "response is null");
                }
            }

            @Override
            public void onError2(ObjectHttpRequest sentRequest, HttpCode statusCode, String description) {
                onDataError(request, description);
            }

            @Override
            public void onStart2(ObjectHttpRequest sentRequest) {
                onDataError(request, " request cancel");
            }
        });
    }

    protected ObjectHttpRequest buildRequest(FeedRequest request) {
        MultipartHttpRequest httpRequest = new MultipartHttpRequest();
        {
            httpRequest.setGzip(true);
            httpRequest.setNeedAuth(true);
            httpRequest.setSort("GET");
            httpRequest.setUrl(getUrl());
            httpRequest.addUrlParam("m", "1");

            // forward is "0" only for REFRESH. Every other mode, including REFRESH_ALL and
            // LOADMORE, sends "1".
            httpRequest.addUrlParam("forward", (request.refresh == Refresh.REFRESH ? "0" : "1"));
            httpRequest.addUrlParam("channel", channel.getChannelId());
            // Sends the logged-in user's id when the user info is available, and the device UUID
            // otherwise.
            httpRequest.addUrlParam("user", UserCenterManager.getInstance().getRawUserInfo().isAvailable() ? UserCenterManager.getInstance().getRawUserInfo().userId : DeviceInfo.getUuid());

            // lastId is sent only for LOADMORE with a non-empty cache, so a load-more on an empty
            // cache carries no position.
            RawFeedItem item = dataSource.getLastItem();
            if (item != null) {
                if (request.refresh == Refresh.LOADMORE) {
                    httpRequest.addUrlParam("lastId", item.feedId);
                }
            }
        }
        UploadLogger.logInfo("ChannelDataProvider", "channel:" + channel.getChannelId() + " request params:" + httpRequest.getUrlParams());
        return httpRequest;
    }

    /**
     * Hook that subclasses override to point at another endpoint.
     */
    protected String getUrl() {
        return "https://www.feeds.example/biz_nyg/nyg/getFeedTimeLine";
    }

    /**
     * A missing or empty feedTimeLine array yields an empty list. If the body is not valid JSON,
     * or an entry fails to parse, the exception is logged and the object is returned without its
     * list assigned.
     */
    public RawFeedData parseFeedData(String jsonStr) {
        RawFeedData respData = new RawFeedData();

        try {
            JSONObject obj = new JSONObject(jsonStr);
            {
                respData.ret = obj.optString("ret");
                respData.errmsg = obj.optString("errmsg");
                List<RawFeedItem> feedTimeLine = new ArrayList<>();
                JSONArray feedTimeLineArray = obj.optJSONArray("feedTimeLine");
                if (feedTimeLineArray != null && feedTimeLineArray.length() > 0) {
                    for (int i = 0; i < feedTimeLineArray.length(); i++) {
                        feedTimeLine.add(parseFeedItem(feedTimeLineArray.getJSONObject(i)));
                    }
                }
                respData.feedTimeLine = feedTimeLine;
            }
        } catch (Exception e) {
            UploadLogger.logInfo("ChannelDataProvider", "channel:" + channel.getChannelId() + " error:" + e.getMessage(), e);
        }

        return respData;
    }


    /**
     * Reads one feed entry. Simple fields come from optString, feedContent and user_info are
     * parsed with fastjson, and hot_comments and share_info are parsed only when present.
     */
    public static RawFeedItem parseFeedItem(JSONObject jsObj) {
        RawFeedItem item = new RawFeedItem();

        item.feedId = jsObj.optString("feedId");
        item.praiseCount = jsObj.optString("praiseCount");
        item.comment_count = jsObj.optString("comment_count");

        item.feedContent = JSON.parseObject(jsObj.optString("feedContent"), RawFeedContent.class);
        item.user_info = JSON.parseObject(jsObj.optString("user_info"), RawUserInfo.class);
        if (item.feedContent != null && item.user_info != null) {
            // Replaces the userId that came with user_info by the publisher id from feedContent.
            // This happens only when both objects were parsed.
            item.user_info.userId = item.feedContent.pub_uid;
        }

        String hotCommentJson = jsObj.optString("hot_comments");
        if (!TextUtils.isEmpty(hotCommentJson)) {
            item.hot_comments = JSON.parseArray(hotCommentJson, CommentItem.class);
        }

        String shareInfoJson = jsObj.optString("share_info");
        if (!TextUtils.isEmpty(shareInfoJson)) {
            item.share_info = JSON.parseObject(shareInfoJson, ShareInfo.class);
        }

        try {
            JSONArray praiseListArray = jsObj.optJSONArray("praise_list");
            if (praiseListArray != null && praiseListArray.length() > 0) {
                List<RawUserInfo> praiseList = new ArrayList<>();
                for (int i = 0; i < praiseListArray.length(); i++) {
                    // Each praise entry has its own try, so one bad entry is logged and skipped.
                    // For example, three entries with one failure give a list of two.
                    try {
                        JSONObject praiseItem = praiseListArray.getJSONObject(i);

                        String userId = praiseItem.optString("userId");
                        RawUserInfo userInfo = JSON.parseObject(praiseItem.optString("userInfo"), RawUserInfo.class);
                        userInfo.userId = userId;
                        praiseList.add(userInfo);
                    } catch (Exception e) {
                        UploadLogger.logError("ChannelDataProvider", e.getMessage(), e);
                    }
                }
                item.praise_list = praiseList;
            }

            item.articleType = jsObj.optString("article_type");
            item.article_url = jsObj.optString("article_url");
        } catch (Exception e) {
            e.printStackTrace();
            UploadLogger.logError("ChannelDataProvider", e.getMessage(), e);
        }
        return item;
    }

    /**
     * Uses the same item parsing as parseFeedData, but reads the "data" array into a
     * RawDetailData. It is static, so it needs no channel.
     */
    public static RawDetailData parseDetailData(String jsonStr) {
        RawDetailData respData = new RawDetailData();

        try {
            JSONObject obj = new JSONObject(jsonStr);
            {
                respData.ret = obj.optString("ret");
                respData.errmsg = obj.optString("errmsg");
                List<RawFeedItem> feedTimeLine = new ArrayList<>();
                JSONArray feedTimeLineArray = obj.optJSONArray("data");
                if (feedTimeLineArray != null && feedTimeLineArray.length() > 0) {
                    for (int i = 0; i < feedTimeLineArray.length(); i++) {
                        feedTimeLine.add(parseFeedItem(feedTimeLineArray.getJSONObject(i)));
                    }
                }
                respData.data = feedTimeLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
            UploadLogger.logError("ChannelDataProvider", e.getMessage(), e);
        }
        return respData;
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void release(){
        // Once a CompositeSubscription is unsubscribed it stays that way, so a second release does
        // nothing.
        if(subscriptions != null && !subscriptions.isUnsubscribed()){
            subscriptions.unsubscribe();
        }
    }



}
