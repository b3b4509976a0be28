/*
 * Loads pages of a user's follow list over HTTP and hands them to a comment-list callback as
 * comment items. loadWithQuery only stores the callback. loadWithParams builds a GET request with
 * type, page and user, parses the JSON into RawCommentData through the request's parser, and sends
 * the outcome to onPageLoaded or onLoadFailed. Both report a CommentRespData. The page counter is
 * shared state: it starts at 0 and advances only after a successful page. The callback must be set
 * before a load, or results are dropped.
 */
package com.velbedex.jinri.module.subscribe.subscribeuserlist;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentDataListener;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentRequest;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentResultCallback;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;
import com.velbedex.jinri.module.detail.simple.comment.model.RawCommentData;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubscribeUserListDataProvider implements CommentDataListener {
    protected SimplePageRequest request;
    /**
     * Sent as the "p" parameter; only onPageLoaded increments it.
     */
    protected int page = 0;

    protected CommentResultCallback listener;

    public SubscribeUserListDataProvider(SimplePageRequest request) {
        this.request = request;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadWithQuery(CommentResultCallback listener) {
        // No request is sent here; loading starts in loadWithParams.
        this.listener = listener;
    }

    private void onPageLoaded(CommentRequest request, RawCommentData data) {
        CommentRespData resultData = new CommentRespData();

        List<CommentItem> items = data.data;
        // More pages are assumed when a page comes back full. With pageCount 20, a page of 20
        // items sets hasMore true and one of 12 sets it false. A missing or zero pageCount always
        // gives false.
        if (data.data != null && data.page_max_count > 0) {
            if (data.data.size() >= data.page_max_count) {
                resultData.hasMore = true;
            } else {
                resultData.hasMore = false;
            }
        } else {
            resultData.hasMore = false;
        }
        resultData.request = request;
        resultData.isSuccess = true;
        resultData.feedTimeLine = items;

        if (listener != null) {
            listener.onCommentResult(resultData);
        }
        // Advanced after the callback runs, so the next buildRequest asks for the following page.
        page++;
    }

    /**
     * The page counter is not advanced, so a retry asks for the same page again.
     */
    private void onLoadFailed(CommentRequest request, String errorMsg) {
        CommentRespData resultData = new CommentRespData();
        resultData.request = request;
        resultData.isSuccess = false;
        resultData.errorMsg = errorMsg;
        if (listener != null) {
            listener.onCommentResult(resultData);
        }
    }

    @Override
    public void loadWithParams(final CommentRequest request) {
        ObjectHttpRequest objectRequest = buildRequest(request);

        objectRequest.setEnabled(false);

        objectRequest.setParser(new Parser() {
            @Override
            public Object parse(String json) throws Exception {
                // Logs the raw response body before parsing.
                UploadLogger.logInfo("SubscribeUserListDataProvider", " resp json:" + json);
                return parseResponse(json);
            }
        });

        ThreadHelper.sendRequest(objectRequest, new RequestCallback() {

            @Override
            public void onCancel(ObjectHttpRequest httpRequest) {
                onLoadFailed(request, " request cancel");
            }

            @Override
            public void onError(ObjectHttpRequest httpRequest, HttpCode code, String errMsg) {
                onLoadFailed(request, errMsg);
            }

            @Override
            public void onSuccess(ObjectHttpRequest httpRequest, Object response) {
                if (response instanceof RawCommentData) {
                    RawCommentData data = (RawCommentData) response;
                    // Only ret "0" counts as success. Any other value, including the empty ret
                    // that parseResponse sets on a parse error, is reported as a failure with
                    // errmsg.
                    if ("0".equals(data.ret)) {
                        onPageLoaded(request, data);
                    } else {
                        onLoadFailed(request, data.errmsg);
                    }
                } else {
                    // Covers a response that is null or not a RawCommentData.
                    onLoadFailed(request, "response is null");
                }
            }
        });
    }

    protected ObjectHttpRequest buildRequest(CommentRequest requestParam) {
        MultipartHttpRequest request = new MultipartHttpRequest();

        request.setNeedAuth(true);
        request.setNeedCommonParams(true);
        request.setSort("GET");
        request.setUrl("https://www.server.example/biz_nyg/nyg/getFollowUserList");

        // Page type 1 sends "1" and page type 2 sends "2"; any other type sends an empty string.
        String type = "";
        if (this.request.pageType == 1) {
            type = "1";
        } else if (this.request.pageType == 2) {
            type = "2";
        }
        request.addUrlParam("t", type);
        // Uses the page value at build time, so a request built before the last success still
        // completes asks for the old page.
        request.addUrlParam("p", String.valueOf(page));
        request.addUrlParam("user", this.request.userId);

        UploadLogger.logInfo("SubscribeUserListDataProvider", " request params:" + request.getUrlParams());

        return request;
    }

    /**
     * A parse error is printed and the partly filled object is returned, marked as not successful,
     * instead of being thrown.
     */
    public RawCommentData parseResponse(String json) {
        RawCommentData respData = new RawCommentData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            respData.ret = jsonObject.optString("ret");
            respData.errmsg = jsonObject.optString("errmsg");
            // A missing "pageCount" reads as 0, which makes hasMore false in onPageLoaded.
            respData.page_max_count = jsonObject.optInt("pageCount");

            JSONArray array = jsonObject.optJSONArray("usersInfo");
            respData.data = parseUserList(array);

        } catch (Exception e) {
            e.printStackTrace();
            // Clears any "0" already read. For example, if ret "0" was parsed but a "usersInfo"
            // entry then failed, ret becomes "" and onSuccess reports a failure.
            respData.ret = "";
        }
        return respData;
    }

    public List<CommentItem> parseUserList(JSONArray array) throws Exception {
        List<CommentItem> feedTimeLineItemList = new ArrayList<CommentItem>();
        // A null or empty array yields an empty list, not null.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // A non-object element throws here, and the error goes up to the catch in
                // parseResponse.
                feedTimeLineItemList.add(parseUser(array.getJSONObject(i)));
            }
        }
        return feedTimeLineItemList;
    }

    public static CommentItem parseUser(JSONObject json) throws Exception {
        CommentItem commentData = new CommentItem();
        String userId = json.optString("userId");

        // "userInfo" holds a JSON string, parsed by fastjson into RawUserInfo; the outer "userId"
        // then overwrites its userId.
        commentData.user_info = JSON.parseObject(json.optString("userInfo"), RawUserInfo.class);
        commentData.user_info.userId = userId;
        commentData.mCellType = 4;
        return commentData;
    }

}
