/*
 * Deletes one of the user's feed items on the server through a single shared instance. deleteFeed
 * checks the item and its id. requestDelete then checks the network, sets the deleting flag and
 * sends a GET request through ThreadHelper, with a parser that turns the response JSON into a
 * RawFeedDeleteInfo. The callback routes to onDeleteSuccess or onDeleteFailed. Both clear the flag
 * and post their toast work through Application.postTask, and the success path also posts a
 * DeleteFeedSucEvent on RxBus. While the flag is set, further deleteFeed calls are logged and
 * dropped.
 */
package com.velbedex.jinri.module.feed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.RawFeedDeleteInfo;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.tips.TipsToast;

/**
 * Feed删除管理类
 */
public class FeedDeleteManager {

    /**
     * Holder idiom: the instance is built the first time getInstance touches this nested class,
     * under the JVM's class-initialisation locking.
     */
    private static class SingletonHolder {
        private static FeedDeleteManager instance = new FeedDeleteManager();
    }

    public static FeedDeleteManager getInstance() {
        return SingletonHolder.instance;
    }

    private FeedDeleteManager() {
    }

    /**
     * Set when a request is sent and cleared by onDeleteSuccess or onDeleteFailed; it is the only
     * thing that blocks a second concurrent deletion.
     */
    private boolean deleting;

    /**
     * 删掉一个Feed，会通过onDeleteSuccess、onDeleteFailed返回结果
     */
    synchronized public void deleteFeed(RawFeedItem feedItem, final String channelid) {
        if (deleting) {
            UploadLogger.logDebug("deleteFeed", "deleteFeed isDeleting return feedid:" + (feedItem != null ? feedItem.feedId : "") + " channelid:" + channelid);
            return;
        }

        // A null item is dropped without logging, unlike the busy and empty-id cases.
        if (null == feedItem) {
            return;
        }

        final String feedId = feedItem.feedId;
        if (TextUtils.isEmpty(feedId)) {
            UploadLogger.logDebug("deleteFeed", " feed id is null channelid:" + channelid);
            return;
        }
        UploadLogger.logDebug("deleteFeed", " syncServer feedid:" + feedId + " channelid:" + channelid);
        requestDelete(feedId, channelid);
    }

    /**
     * Request for delete this feed
     */
    protected void requestDelete(final String feedId, final String channelId) {
        // With no network the method returns before setting deleting, so a later deleteFeed call
        // can still go through.
        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(Application.getInstance().getString(R.string.string_http_data_nonet));
            return;
        }

        deleting = true;
        ObjectHttpRequest request = buildDeleteRequest(feedId);
        request.setEnabled(false);
        // Runs on the response body; whatever it returns is the response object handed to
        // onSuccess below.
        request.setListener(new Parser() {
            @Override
            public Object parse(String response) throws Exception {
                UploadLogger.logDebug("deleteFeed", " delete feed id:" + feedId + " resp json:" + response);
                return parseDeleteInfo(response);
            }
        });

        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onStart2(ObjectHttpRequest request) {
                onDeleteFailed(null);
            }

            @Override
            public void onSuccess(ObjectHttpRequest request, Object response) {
                // Anything other than a RawFeedDeleteInfo, such as a null parse result, is treated
                // as a failure, as is a parsed reply whose isSuccess is false.
                if (response instanceof RawFeedDeleteInfo) {
                    RawFeedDeleteInfo deleteInfo = (RawFeedDeleteInfo) response;
                    if (deleteInfo.isSuccess()) {
                        onDeleteSuccess(feedId, channelId);
                    } else {
                        onDeleteFailed(deleteInfo);
                    }
                } else {
                    onDeleteFailed(null);
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode httpCode, String message) {
                onDeleteFailed(null);
            }
        });
    }

    /**
     * GET request with gzip and auth; the feed id goes in "fid", the current user id (read at
     * build time) in "user", plus the fixed "sc" tag.
     */
    protected ObjectHttpRequest buildDeleteRequest(String feedId) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);//need auth
        request.setSort("GET");//GET
        request.setUrl("https://www.feeds.example/biz_nyg/nyg/feed/deleteUserFeed");

        String uid = UserCenterManager.getInstance().getUserId();
        request.addUrlParam("fid", feedId);
        request.addUrlParam("user", uid);
        request.addUrlParam("sc", "tbApp");

        return request;
    }

    protected RawFeedDeleteInfo parseDeleteInfo(String resopnse) {
        return JSON.parseObject(resopnse, RawFeedDeleteInfo.class);
    }

    /**
     * The flag is cleared before the UI task is posted, so a new deletion may start before the
     * toast and event are shown; subscribers get both the feed id and the channel id to locate the
     * item.
     */
    protected void onDeleteSuccess(final String feedId, final String channelId) {
        deleting = false;
        Application.getInstance().postTask(new Runnable() {

            @Override
            public void run() {
                TipsToast.getInstance().showSuccess("删除成功");
                DeleteFeedSucEvent event = new DeleteFeedSucEvent(feedId, channelId);
                UploadLogger.logDebug("deleteFeed", "deleteFeed success post event:" + event);
                RxBus.getInstance().post(event);
            }
        });

    }

    protected void onDeleteFailed(RawFeedDeleteInfo info) {
        deleting = false;
        Application.getInstance().postTask(new Runnable() {

            @Override
            public void run() {
                UploadLogger.logDebug("deleteFeed", "deleteFeed fail ");
                TipsToast.getInstance().showSuccess("删除失败");
            }
        });
    }

}
