/*
 * Fetches message pages over HTTP and turns them into MessageRespData for one listener. load
 * builds a GET request for the page's type, attaches the parser below and sends the request
 * through ThreadHelper. The callback sends a parsed body that reports success through
 * MessageCache, and turns every other outcome into an error result. The cache both merges
 * responses and supplies the load-more cursor, so each provider, and the tab that owns it, keeps
 * its own paging state.
 */
package com.velbedex.jinri.module.message.fetch;

import com.velbedex.jinri.module.feed.data.FeedRequest;
import android.text.TextUtils;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentDataProvider;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.message.MessagePageRequest;
import com.velbedex.jinri.module.message.model.MessageItem;
import com.velbedex.jinri.module.message.model.MessageRespData;
import com.velbedex.jinri.module.message.model.RawMessageData;
import com.velbedex.jinri.thread.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageDataProvider implements MessageLoader {

    protected MessagePageRequest request;
    protected MessageCache cache;
    protected String userId;
    protected MessageDataListener listener;

    public MessageDataProvider(MessagePageRequest messagePageRequest) {
        this.request = messagePageRequest;
        // userId is derived as in MessageCache: the user's id, or an empty string when there is no
        // user info.
        RawUserInfo userInfo = this.request.userInfo;
        if(userInfo!=null){
            userId = userInfo.userId;
        }else{
            userId = "";
        }
        // The cache is built from the same request, so it shares the type that buildRequest and
        // handleData branch on.
        cache = new MessageCache(messagePageRequest);

    }

    @Override
    public void setListener(MessageDataListener listener) {
        this.listener = listener;
    }

    private void notifySuccess(final FeedRequest request, RawMessageData rawMessageData) {
        MessageRespData messageRespData = new MessageRespData();
        // The cache runs first: it prepares items, filters load-more duplicates and moves the
        // cursor before the listener sees anything.
        List<MessageItem> mergeTimeLine = cache.handleData(request, rawMessageData);
        List<MessageItem> responseItems = rawMessageData.list;
        // Both a positive count and a non-empty list are required, judged after duplicate removal;
        // for example, count 5 with every returned item already cached gives false.
        if (responseItems != null && rawMessageData.count>0 && responseItems.size() > 0) {
            messageRespData.hasMore = true;
        } else {
            messageRespData.hasMore = false;
        }

        messageRespData.request = request;
        messageRespData.isSuccess = true;
        messageRespData.feedTimeLine = mergeTimeLine;

        if (listener != null) {
            listener.onDataLoaded(messageRespData);
        }
    }

    private void notifyError(final FeedRequest request,String errorMsg) {

        // Failure results carry only the request and the message; feedTimeLine and hasMore are not
        // set here.
        MessageRespData messageRespData = new MessageRespData();
        messageRespData.request = request;
        messageRespData.isSuccess = false;
        messageRespData.errorMsg = errorMsg;
        if (listener != null) {
            listener.onDataLoaded(messageRespData);
        }
    }

    @Override
    public void load(final FeedRequest refreshRequest) {
        ObjectHttpRequest httpRequest = buildRequest(refreshRequest);
        httpRequest.setEnabled(false);
        // parseResponse catches its own errors, so a parse always yields a RawMessageData, though
        // its fields may be empty.
        httpRequest.setPayload(new Parser() {
            @Override
            public Object parse(String json) throws Exception {
                UploadLogger.logInfo("CommentDataProvider", "uid:" + userId +" resp json:" + json);
                return parseResponse(json);
            }
        });

        ThreadHelper.sendRequest(httpRequest, new RequestCallback() {

            @Override
            public void onSuccess(ObjectHttpRequest request, Object result) {
                // Any other result, including null, becomes an error with the text "response is
                // null".
                if (result instanceof RawMessageData) {
                    RawMessageData feedRespData = (RawMessageData) result;
                    if (feedRespData.isSuccess()) {
                        notifySuccess(refreshRequest,feedRespData);
                    }else{
                        // A body that parsed but does not report success passes its errmsg to the
                        // listener.
                        notifyError(refreshRequest,feedRespData.errmsg);
                    }
                } else {
                    notifyError(refreshRequest,"response is null");

                }
            }

            @Override
            public void onError2(ObjectHttpRequest httpRequest, HttpCode code,
                                String error) {
               // HTTP failures pass on the error text only; the HttpCode is dropped.
               notifyError(refreshRequest,error);

            }

            @Override
            public void onStart2(ObjectHttpRequest request) {
               notifyError(refreshRequest, " request cancel");
            }

        });

    }

    protected ObjectHttpRequest buildRequest(FeedRequest refreshRequest) {
        MultipartHttpRequest multipartRequest = new MultipartHttpRequest();
        multipartRequest.setGzip(true);
        multipartRequest.setNeedAuth(true);
        multipartRequest.setSort("GET");
        // Picks one of two endpoints; any type other than "type_message" gets the second one.
        if(request.type.equals("type_message")){
            multipartRequest.setUrl("https://api.service.example/biz/app/comment/getRepliedList");
        }else{
            multipartRequest.setUrl("https://api.service.example/biz/app/comment/getUserPublishedComment");
        }
        multipartRequest.addUrlParam("uid",userId);
        // Only load-more sends a cursor: the cache's last time stamp, which is null before any
        // non-empty response.
        if (refreshRequest.refresh == Refresh.LOADMORE) {
            multipartRequest.addUrlParam("time_stamp", cache.getLastTimeStamp());
        }
        UploadLogger.logInfo("CommentDataProvider", "uid:" + userId + " request params:" + multipartRequest.getUrlParams());
        return multipartRequest;
    }


    /**
     * Never throws. On a JSON error the problem is logged and the object is returned with the
     * fields set so far; the remaining fields keep their defaults.
     */
    public static RawMessageData parseResponse(String json) {
        RawMessageData messageData = new RawMessageData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            messageData.ret = jsonObject.optString("ret");
            messageData.errmsg = jsonObject.optString("errmsg");
            // A missing or non-numeric count reads as 0, which makes hasMore false in
            // notifySuccess.
            messageData.count = jsonObject.optInt("count");

            JSONArray list = jsonObject.optJSONArray("list");
            // parseItems returns an empty list when the array is absent, so list stays unset here
            // only if parseItems throws.
            List<MessageItem> commentItemList = parseItems(list);
            messageData.list = commentItemList;

        } catch (Exception e) {
            e.printStackTrace();
            UploadLogger.logError("CommentDataProvider", e.getMessage(), e);
        }
        return messageData;
    }
    /**
     * Each nested field is parsed in its own try block, so a malformed reply_info,
     * replied_comment_info or feed_info leaves only that field null and the item is still added.
     */
    public static List<MessageItem> parseItems(JSONArray jsonArray) throws Exception{
        List<MessageItem> commentItemList = new ArrayList<MessageItem>();
        if(jsonArray!=null&& jsonArray.length()>0){
            for (int i=0;i< jsonArray.length();i++){
                JSONObject commentJson = jsonArray.getJSONObject(i);
                MessageItem messageItem = new MessageItem();
                // A missing stamp reads as "", which never equals a cached stamp, so such an item
                // is never filtered as a duplicate.
                messageItem.time_stamp     = commentJson.optString("time_stamp");
                messageItem.type      = commentJson.optString("type");
                messageItem.message = commentJson.optString("message");
                try{
                    String replyInfo = commentJson.optString("reply_info");
                    if(!TextUtils.isEmpty(replyInfo)){
                        messageItem.reply_info=      CommentDataProvider.parseComment(new JSONObject(replyInfo));
                    }
                }catch(Exception e){
                    UploadLogger.logError("CommentDataProvider", e.getMessage(), e);
                }


                try{
                    String repliedCommentInfo = commentJson.optString("replied_comment_info");
                    if(!TextUtils.isEmpty(repliedCommentInfo)){
                        messageItem.replied_comment_info =  CommentDataProvider.parseComment(new JSONObject(repliedCommentInfo));
                    }
                }catch(Exception e){
                    UploadLogger.logError("CommentDataProvider", e.getMessage(), e);
                }
                try{
                    String feedInfo = commentJson.optString("feed_info");
                    // The literal "null" is skipped as well, because optString returns that text
                    // for a JSON null value.
                    if(!TextUtils.isEmpty(feedInfo) && !feedInfo.equalsIgnoreCase("null")){
                        messageItem.feed_info =  BaseFeedDataProvider.parseFeedItem(new JSONObject(feedInfo));
                    }
                }catch(Exception e){
                    UploadLogger.logError("CommentDataProvider", e.getMessage(), e);
                }

                commentItemList.add(messageItem);
            }
        }
        return commentItemList;
    }
}
