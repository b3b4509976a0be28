/*
 * Loads pages of comments or replies for one content item over HTTP and hands each outcome to a
 * single CommentResultCallback. A response is parsed from JSON into RawCommentData, run through
 * the CommentCache for merging and de-duplication, and wrapped in a CommentRespData with a hasMore
 * flag. The provider also registers with PubCommentManager so that a comment the user just sent
 * shows at once, either as a one-item refresh page or nested under its parent in the cache. The
 * callback must be set through loadWithQuery to receive anything. refresh() marks the provider
 * released, which stops deliveries and removes the send listener.
 */
package com.velbedex.jinri.module.detail.simple.comment.data;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentContent;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;
import com.velbedex.jinri.module.detail.simple.comment.model.RawCommentData;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.pojo.Comment;
import com.velbedex.jinri.module.pubcomment.PubCommentManager;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDataProvider implements CommentDataListener, PubCommentManager.SendListener {

    /**
     * Set by onCommentsLoaded; the first element's replyCommentItem supplies the parent when a
     * sent reply is handled.
     */
    Comment[] virtualComments;
    /**
     * Once true, deliverData, deliverError and onCommentSent return without doing anything.
     */
    protected boolean released;
    protected SimplePageRequest request;
    protected String channelId;
    protected String cid;
    protected CommentResultCallback callback;
    protected CommentCache cache;

    public boolean isReleased() {
        return released;
    }

    public void setReleased(boolean released) {
        this.released = released;
    }

    public CommentDataProvider(SimplePageRequest request) {
        this.request = request;
        this.channelId = request.channelId;
        if (request.item != null && request.item.feedContent != null) {
            this.cid = request.item.feedContent.cid;
        }
        cache = new CommentCache(this.request);
        // Registration happens here, so refresh() is the call that undoes it.
        PubCommentManager.getInstance().addListener(this);
    }

    @Override
    public void refresh() {
        // Releasing first means any response still in flight is dropped when it arrives.
        setReleased(true);
        // 注销监听
        PubCommentManager.getInstance().removeListener(this);
    }

    @Override
    public void onCommentsLoaded(Comment[] comments, boolean success) {
        virtualComments = comments;
        UploadLogger.logDebug("CommentDataProvider", "onSend unknown if success virtualComment:" + virtualComments);

    }

    @Override
    public boolean shouldNotify(String requestID) {
        UploadLogger.logDebug("CommentDataProvider", "canCallback commentID:" + requestID + " my cid:" + cid);

        // Only sends for this page's content id are reported here; a null cid matches nothing.
        return this.cid != null && this.cid.equals(requestID);
    }

    @Override
    public void onCommentSent(String requestID, String replyID) {
        if (isReleased()) {
            return;
        }
        // The sent item is looked up by the reply id the server assigned.
        CommentItem commentItem = PubCommentManager.getInstance().sender.getSentItem(replyID);
        CommentItem replyCommentItem = null;
        // Without loaded virtual comments nothing is shown; only an error is logged.
        if (virtualComments != null && virtualComments.length > 0) {
            replyCommentItem = virtualComments.length > 0 ? virtualComments[0].replyCommentItem : null;
            UploadLogger.logDebug("CommentDataProvider", "onSendSuccess replyID:" + replyID + " my cid:" + cid + " requestID:" + requestID + " commentItem:" + commentItem + " replyCommentItem:" + replyCommentItem);
            if (commentItem != null) {
                // Top-level comment list: a comment with no replyTo is a new top-level comment,
                // and anything else is a reply to a cached comment.
                if (!this.request.isReplyList) {
                    if (TextUtils.isEmpty(commentItem.replyTo)) {
                        commentItem.replyId = replyID;
                        // Wrapped as a one-item REFRESH page so deliverData merges it after the
                        // header like fresh server data; with page_max_count 1 and one item, 1 >=
                        // 1 keeps hasMore true.
                        CommentRequest commentRequest = new CommentRequest();
                        commentRequest.refresh = Refresh.REFRESH;
                        commentRequest.page = 1;
                        commentRequest.cid = cid;
                        RawCommentData feedTimeline = new RawCommentData();
                        feedTimeline.page_max_count = 1;
                        feedTimeline.ret = "0";
                        feedTimeline.data = new ArrayList<>();
                        feedTimeline.data.add(commentItem);
                        deliverData(commentRequest, feedTimeline);
                    } else {
                        // If the replyTo target is not cached, the parent user comes from the
                        // first virtual comment and the lookup retries with parentid.
                        CommentItem findItem = cache.findById(commentItem.replyTo);
                        if (findItem == null && virtualComments != null && virtualComments.length > 0) {
                            commentItem.parent_user_info = virtualComments[0].replyCommentItem.user_info;
                            findItem = cache.findById(commentItem.parentid);
                        }
                        commentItem.replyId = replyID;
                        CommentRequest commentRequest = new CommentRequest();
                        commentRequest.refresh = Refresh.REFRESH;
                        commentRequest.page = 1;
                        commentRequest.cid = cid;
                        CommentRespData respData = new CommentRespData();
                        // The reply is nested in its parent rather than merged as a page, so the
                        // callback receives the whole top-level list; when no parent was found,
                        // addReply returns null and feedTimeLine is null.
                        List<CommentItem> resultListData = cache.addReply(findItem, commentItem);
                        respData.hasMore = true;
                        respData.request = commentRequest;
                        respData.isSuccess = true;
                        respData.feedTimeLine = resultListData;
                        if (callback != null) {
                            callback.onCommentResult(respData);
                        }
                    }
                } else {
                    //二级评论回复逻辑
                    String superRid = this.request.replyId;
                    UploadLogger.logDebug("CommentDataProvider", "replylist super rid:" + superRid + " replyTo:" + commentItem.replyTo + " replytext:" + commentItem.content.text + " cid:" + cid);
                    // A reply addressed to the root comment of this reply list is added as an
                    // ordinary row.
                    if (commentItem.replyTo != null && commentItem.replyTo.equals(superRid)) {
                        commentItem.replyId = replyID;
                        CommentRequest commentRequest = new CommentRequest();
                        commentRequest.refresh = Refresh.REFRESH;
                        commentRequest.page = 1;
                        commentRequest.cid = cid;
                        RawCommentData feedTimeline = new RawCommentData();
                        feedTimeline.page_max_count = 1;
                        feedTimeline.ret = "0";
                        feedTimeline.data = new ArrayList<>();
                        feedTimeline.data.add(commentItem);
                        deliverData(commentRequest, feedTimeline);
                    } else {
                        // A reply to another row takes that row's user as its parent and gets a
                        // nick2 label, so the row shows who was answered.
                        commentItem.replyId = replyID;
                        CommentRequest commentRequest = new CommentRequest();
                        commentRequest.refresh = Refresh.REFRESH;
                        commentRequest.page = 1;
                        commentRequest.cid = cid;
                        commentItem.parent_user_info = cache.findById(commentItem.replyTo).user_info;
                        CommentItem findItem = commentItem;
                        findItem.user_info.nick2 = cache.buildNickReply(commentItem);
                        RawCommentData feedTimeline = new RawCommentData();
                        feedTimeline.page_max_count = 1;
                        feedTimeline.ret = "0";
                        feedTimeline.data = new ArrayList<>();
                        feedTimeline.data.add(commentItem);
                        deliverData(commentRequest, feedTimeline);
                    }
                }
            }
        } else {
            UploadLogger.logError("CommentDataProvider", "onSendSuccess virtualComment null !!! replyID:" + replyID + " my cid:" + cid + " requestID:" + requestID + " commentItem:" + commentItem + " replyCommentItem:" + null);
        }
    }

    @Override
    public void loadWithQuery(CommentResultCallback callback) {
        this.callback = callback;
    }

    /**
     * hasMore is true only when the page is at least page_max_count long: 20 items against a
     * page_max_count of 20 gives true, 19 gives false, and a page_max_count of 0 always gives
     * false. The size is taken after handleServerData has removed duplicates and possibly added a
     * header to data.data.
     */
    private void deliverData(CommentRequest params, RawCommentData data) {
        if (isReleased()) {
            return;
        }
        CommentRespData respData = new CommentRespData();
        List<CommentItem> resultListData = cache.handleServerData(params, data);
        if (data.data != null && data.page_max_count > 0 && data.data.size() >= data.page_max_count) {
            respData.hasMore = true;
        } else {
            respData.hasMore = false;
        }
        respData.request = params;
        respData.isSuccess = true;
        respData.feedTimeLine = resultListData;
        if (callback != null) {
            callback.onCommentResult(respData);
        }
    }

    /**
     * Reports a failed load with the given message; like deliverData, it is dropped once released
     * and needs a callback.
     */
    private void deliverError(CommentRequest params, String error) {
        if (isReleased()) {
            return;
        }
        CommentRespData respData = new CommentRespData();
        respData.request = params;
        respData.isSuccess = false;
        respData.errorMsg = error;
        if (callback != null) {
            callback.onCommentResult(respData);
        }
    }

    @Override
    public void loadWithParams(final CommentRequest params) {
        // Parsing runs in the request's parser, so the callbacks receive an already built
        // RawCommentData.
        ObjectHttpRequest request = buildRequest(params);
        request.setEnabled(false);
        request.setParser(new Parser() {

            @Override
            public Object parse(String responseText) throws Exception {
                UploadLogger.logInfo("CommentDataProvider", "cid:" + cid + " resp json:" + responseText);
                return parseCommentData(responseText);
            }
        });
        ThreadHelper.sendRequest(request, new RequestCallback() {

            @Override
            public void onSuccess(ObjectHttpRequest request, Object object) {
                if (object instanceof RawCommentData) {
                    RawCommentData _data = (RawCommentData) object;
                    // Only ret "0" with a data list counts as success; other responses pass their
                    // errmsg along, which may be empty.
                    if ("0".equals(_data.ret) && _data.data != null) {
                        deliverData(params, _data);
                    } else {
                        deliverError(params, _data.errmsg);
                    }
                } else {
                    // Anything that is not a RawCommentData, including null, is reported with a
                    // fixed message.
                    deliverError(params, "response is null");
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode statusCode, String e) {
                deliverError(params, e);
            }

            @Override
            public void onStart2(ObjectHttpRequest request) {
                // onStart2 is also turned into a failed result carrying the cancel message.
                deliverError(params, " request cancel");
            }

        });
    }

    /**
     * Both endpoints are GET requests with gzip and authentication, and both page by last_rid, the
     * reply id of the last cached cell. Reply mode picks the reply-of-reply endpoint and adds the
     * root rid. An empty cache sends an empty last_rid.
     */
    protected ObjectHttpRequest buildRequest(CommentRequest params) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        if (params.replyMode) {
            request.setUrl("https://www.app.example/biz_nyg/nyg/comment/getReplyOfReplyList");
            request.addUrlParam("cid", cid);
            request.addUrlParam("last_rid", cache.getLastReplyId());
            request.addUrlParam("rid", params.rid);
            UploadLogger.logInfo("CommentDataProvider", "cid:" + cid + "rid:" + params.rid + " request params:" + request.getUrlParams());
        } else {
            request.setUrl("https://www.app.example/biz_nyg/nyg/comment/getReplyOfCommentList");
            request.addUrlParam("cid", cid);
            request.addUrlParam("last_rid", cache.getLastReplyId());
            UploadLogger.logInfo("CommentDataProvider", "cid:" + cid + " request params:" + request.getUrlParams());
        }
        return request;
    }

    /**
     * Never throws. On malformed JSON the exception is printed and the partly filled object is
     * returned, so ret stays null when parsing fails at once, and onSuccess then reports an error.
     */
    public static RawCommentData parseCommentData(String json) {
        RawCommentData cache = new RawCommentData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            cache.ret = jsonObject.optString("ret");
            cache.errmsg = jsonObject.optString("errmsg");
            cache.page_max_count = jsonObject.optInt("page_max_count");
            cache.comment_count = jsonObject.optInt("comment_count");
            cache.data = parseCommentList(jsonObject.optJSONArray("data"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cache;
    }

    /**
     * Returns an empty list, never null, for a missing or empty array; parseComment calls back
     * into it for nested reply_list entries.
     */
    public static List<CommentItem> parseCommentList(JSONArray jsonArray) throws Exception {
        List<CommentItem> response = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject child = jsonArray.getJSONObject(i);
                response.add(parseComment(child));
            }
        }
        return response;
    }


    /**
     * content, user_info and parent_user_info arrive as nested objects and are re-parsed from
     * their string form with fastjson; the user id is then copied from content.uid.
     */
    public static CommentItem parseComment(JSONObject json) throws Exception {
        CommentItem item = new CommentItem();
        item.replyId = json.optString("replyId");
        item.content = JSON.parseObject(json.optString("content"), CommentContent.class);
        item.user_info = JSON.parseObject(json.optString("user_info"), RawUserInfo.class);
        if (item.content != null) {
            item.user_info.userId = item.content.uid;
        }
        item.parent_user_info = JSON.parseObject(json.optString("parent_user_info"), RawUserInfo.class);
        item.praiseCount = json.optString("praiseCount");
        item.reply_count = json.optInt("reply_count");
        item.reply_list = parseCommentList(json.optJSONArray("reply_list"));
        return item;
    }
}
