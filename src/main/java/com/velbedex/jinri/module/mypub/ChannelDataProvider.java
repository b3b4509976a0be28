/*
 * Loads a user's published feed page by page from the feed server and reports each result to a
 * FeedDataListener. loadData builds a GET request through buildRequest, parses the body with
 * parseResponse, and in the callback turns it into a FeedRespData via onFeedLoaded or
 * onFeedFailed. The pageIndex counter is the state kept between calls, advanced or reset by
 * buildRequest. Successful items pass through the loader, which also handles removals on delete
 * events.
 */
package com.velbedex.jinri.module.mypub;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.data.FeedDataListener;
import com.velbedex.jinri.module.feed.data.FeedDataProvider;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawFeedData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.model.ShareInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDataProvider implements FeedDataProvider {
    /**
     * Set to a MyPubDataSource in the constructor; it turns server items into the list that is
     * sent and removes items on delete.
     */
    protected FeedCacheManager loader;
    protected Channel channel;
    protected FeedDataListener listener;
    /**
     * Only LOADMORE advances this counter. Other requests send p=0 and reset it.
     */
    protected int pageIndex = 0;

    public ChannelDataProvider(Channel channel) {
        this.channel = channel;
        loader = new MyPubDataSource(channel);
    }

    /**
     * Delegates to loader.loadCache, which MyPubDataSource overrides to do nothing, so with that
     * loader no cached data is delivered here.
     */
    @Override
    public void onRequest(FeedRequest request) {
        loader.loadCache(request);
    }

    /**
     * Results arriving while listener is null are dropped by onFeedLoaded and onFeedFailed, so set
     * it before calling loadData. The same listener becomes the loader's callback.
     */
    @Override
    public void setListener(FeedDataListener listener) {
        this.listener = listener;
        loader.setCallback(listener);
    }

    /**
     * Passes the raw data through loader.handleServerData, whose returned list becomes the
     * timeline, and reports it as a network success with hasMore set to true on every page.
     */
    private void onFeedLoaded(FeedRequest request, RawFeedData rawFeedData) {
        FeedRespData feedRespData = new FeedRespData();
        List<RawFeedItem> feedTimeLine = loader.handleServerData(request, rawFeedData);
        feedRespData.request = request;
        feedRespData.isSuccess = true;
        feedRespData.mDataFromWhere = FeedRespData.DataFromWhere.NET;
        feedRespData.feedTimeLine = feedTimeLine;
        feedRespData.hasMore = true;
        if (this.listener != null) {
            this.listener.onFeedData(feedRespData);
        }
    }

    /**
     * Reports a failure carrying only the request and the message; no timeline is set.
     */
    private void onFeedFailed(FeedRequest request, String msg) {
        FeedRespData feedRespData = new FeedRespData();
        feedRespData.request = request;
        feedRespData.isSuccess = false;
        feedRespData.errorMsg = msg;
        if (this.listener != null) {
            this.listener.onFeedData(feedRespData);
        }
    }

    @Override
    public void onDeleteFeed(DeleteFeedSucEvent deleteFeedEvent) {
        boolean ret = loader.removeItem(deleteFeedEvent.feedId);
        UploadLogger.logDebug("deleteFeed", "deleteFeed provider " + " feedid:" + deleteFeedEvent.feedId + " channel:" + channel.getChannelId() + " suc:" + ret);
    }

    @Override
    public void loadData(final FeedRequest request) {
        UploadLogger.logInfo("ChannelDataProvider", "channel:" + channel.getChannelId() + " getData request:" + request);

        // buildRequest also moves pageIndex, so each loadData call advances or resets the page
        // counter, whether or not the request later succeeds.
        final ObjectHttpRequest httpRequest = buildRequest(request);
        httpRequest.setEnabled(false);
        httpRequest.setParser(new Parser() {
            // parseResponse catches its own exceptions, so a malformed body still yields a
            // RawFeedData, just with fewer fields filled.
            @Override
            public Object parse(String str) throws Exception {
                UploadLogger.logInfo("ChannelDataProvider", "channel:" + channel.getChannelId() + " resp json:" + str);
                return ChannelDataProvider.parseResponse(str);
            }
        });

        ThreadHelper.sendRequest(httpRequest, new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest httpRequest, Object data) {
                if (data instanceof RawFeedData) {
                    RawFeedData rawFeedData = (RawFeedData) data;
                    // Only ret "0" counts as success; any other value, including an empty one from
                    // a missing key, fails with the server's errmsg.
                    if ("0".equals(rawFeedData.ret)) {
                        onFeedLoaded(request, rawFeedData);
                        return;
                    }
                    onFeedFailed(request, rawFeedData.errmsg);
                    return;
                }
                onFeedFailed(request, "response is null");
            }

            @Override
            public void onError(ObjectHttpRequest httpRequest, HttpCode code, String msg) {
                onFeedFailed(request, msg);
            }

            @Override
            public void onCancel(ObjectHttpRequest httpRequest) {
            	// A cancelled request is reported as a failure as well, with a fixed message.
            	onFeedFailed(request, " request cancel");
            }
        });
        
    }

    /**
     * Returns a multipart GET with gzip and auth on, carrying four URL params: page index p,
     * forward, channel id and user.
     */
    protected ObjectHttpRequest buildRequest(FeedRequest request) {
        MultipartHttpRequest httpRequest = new MultipartHttpRequest();
        httpRequest.setGzip(true);
        httpRequest.setNeedAuth(true);
        httpRequest.setMethod("GET");
        httpRequest.setUrl("https://www.feedserver.example/biz_nyg/nyg/feed/getUserPublishFeedTimeLine");
        int pageIndex = 0;
        // Example: starting from 0, two load-mores send p=1 and then p=2. A refresh then sends
        // p=0, and the next load-more p=1.
        if (request.refresh == Refresh.LOADMORE) {
            int i = this.pageIndex + 1;
            this.pageIndex = i;
            pageIndex = i;
        } else {
            this.pageIndex = 0;
        }
        httpRequest.addUrlParam("p", String.valueOf(pageIndex));
        // forward is "0" only for Refresh.REFRESH; load-more and any other refresh kind send "1".
        httpRequest.addUrlParam("forward", request.refresh == Refresh.REFRESH ? "0" : "1");
        httpRequest.addUrlParam("channel", this.channel.getChannelId());
        // Uses the logged-in user's id when the user info is available, otherwise the device UUID.
        httpRequest.addUrlParam("user", UserCenterManager.getInstance().getRawUserInfo().isAvailable() ? UserCenterManager.getInstance().getRawUserInfo().userId : DeviceInfo.getUuid());
        UploadLogger.logInfo("ChannelDataProvider", "channel:" + this.channel.getChannelId() + " request params:" + httpRequest.getUrlParams());
        return httpRequest;
    }

    /**
     * Builds a RawFeedData from the response JSON by hand: ret and errmsg come from the top level,
     * and each feedTimeLine entry gets its counts as strings plus user_info and feedContent
     * decoded with fastjson.
     */
    public static RawFeedData parseResponse(String str) {
        RawFeedData respData = new RawFeedData();
        try {
            JSONObject obj = new JSONObject(str);
            respData.ret = obj.optString("ret");
            respData.errmsg = obj.optString("errmsg");
            List<RawFeedItem> items = new ArrayList<RawFeedItem>();
            JSONArray feedItems = obj.optJSONArray("feedTimeLine");
            // A missing or empty feedTimeLine leaves items empty, so feedTimeLine is set to an
            // empty list rather than left unset.
            if (feedItems != null && feedItems.length() > 0) {
                for (int i = 0; i < feedItems.length(); i++) {
                    RawFeedItem rawFeedItem = new RawFeedItem();
                    JSONObject itemObj = feedItems.getJSONObject(i);
                    rawFeedItem.feedId = itemObj.optString("feedId");
                    rawFeedItem.praiseCount = itemObj.optString("praiseCount");
                    rawFeedItem.comment_count = itemObj.optString("comment_count");
                    rawFeedItem.user_info = JSON.parseObject(itemObj.optString("user_info"), RawUserInfo.class);
                    rawFeedItem.feedContent = JSON.parseObject(itemObj.optString("feedContent"), RawFeedContent.class);
                    String hot_comments = itemObj.optString("hot_comments");
                    // optString gives an empty string for a missing key, so absent hot_comments
                    // and share_info leave those fields untouched instead of being parsed.
                    if (!TextUtils.isEmpty(hot_comments)) {
                        rawFeedItem.hot_comments = JSON.parseArray(hot_comments, CommentItem.class);
                    }
                    String share_info = itemObj.optString("share_info");
                    if (!TextUtils.isEmpty(share_info)) {
                        rawFeedItem.share_info = JSON.parseObject(share_info, ShareInfo.class);
                    }
                    items.add(rawFeedItem);
                }
            }
            respData.feedTimeLine = items;
        } catch (Exception e) {
            // Any failure, such as invalid JSON, is logged and swallowed; the object is returned
            // with only the fields set before the failure, and feedTimeLine stays unset if the
            // failure came before its assignment.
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
    public void release() {

    }

}
