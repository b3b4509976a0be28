/*
 * Post-processes each message page response and keeps a running copy of what has been loaded.
 * handleData fills display fields on every item: the cell type, the user shown, prepared reply and
 * feed data, and a rich reply text. On load-more it first drops items whose time stamp is already
 * cached. It then merges the response into the cache according to the refresh mode and remembers
 * the last item's time stamp as the cursor for the next load-more. The request type decides whose
 * user info an item shows.
 */
package com.velbedex.jinri.module.message.fetch;

import com.velbedex.jinri.module.feed.data.FeedRequest;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentCache;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.exportedui.view.ClickableTextSpan;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.message.MessagePageRequest;
import com.velbedex.jinri.module.message.model.MessageItem;
import com.velbedex.jinri.module.message.model.RawMessageData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageCache {

    protected MessagePageRequest request;
    protected String userId ;
    RawUserInfo userInfo;
    private List<MessageItem> cachedItems;
    /**
     * Time stamp of the last item in the latest response that still had items after duplicate
     * removal; null until such a response arrives.
     */
    private String lastTimeStamp;

    public MessageCache(MessagePageRequest messagePageRequest){
        request = messagePageRequest;
        cachedItems = new ArrayList<MessageItem>();
        userInfo = request.userInfo;
        if(userInfo!=null){
            userId = userInfo.userId;
        }else{
            // Without user info the id is an empty string; in this class it only appears in log
            // text.
            userId = "";
        }
    }

    public List<MessageItem> handleData(FeedRequest refreshRequest, RawMessageData rawMessageData) {
        List<MessageItem> responseItems = rawMessageData.list;
        // This is the same list object as the response, so the removals made by removeDuplicates
        // also shrink the returned list.
        List<MessageItem> mergeTimeLine = responseItems;

        // A null list yields an empty result and leaves the cache and the time stamp untouched.
        if (responseItems == null) {
            UploadLogger.logDebug("MessageCacheManager", " handleData from server data null");
            mergeTimeLine = new ArrayList<MessageItem>();

        } else {
            UploadLogger.logDebug("MessageCacheManager", " handleData from server begin uid:" + userId + " req:"
                    + refreshRequest + " size:" + responseItems.size());
            for (MessageItem netItem : responseItems) {
                netItem.mCellType = 0;
                CommentItem replyItem = netItem.reply_info ;
                CommentItem reply = netItem.replied_comment_info;
                RawFeedItem feedItem = netItem.feed_info;
                if(replyItem!=null){
                    CommentCache.prepareItem(replyItem);
                }
                // For "type_message" the shown user is the replier, copied from reply_info and
                // left unchanged if that is absent; for any other type every item shows the
                // current user.
                if(request.type.equals("type_message")){
                    if(replyItem!= null){
                        netItem.user_info = replyItem.user_info;
                    }
                } else {
                    netItem.user_info = userInfo;
                }

                // The replied-to comment gets a "nickname：text" reply text, which is stored only
                // when its content is non-null.
                if(reply != null){
                    CommentCache.prepareItem(reply);
                    SpannableStringBuilder builder =  buildReplyText(reply);
                    if(reply.content!=null){
                        reply.content.replyText = builder;
                    }
                }

                if(feedItem != null){
                    FeedCacheManager.prepareItem(feedItem);
                }

            }
            UploadLogger.logDebug("MessageCacheManager", "handleData from server end uid:" + userId);
            // Only load-more filters. Example: the cache holds stamps A and B, and a load-more
            // returns B and C. Only C remains; it is appended to the cache and becomes
            // lastTimeStamp.
            if(refreshRequest.refresh == Refresh.LOADMORE){
                removeDuplicates(rawMessageData.list, cachedItems);
            }
            mergeIntoCache(refreshRequest, rawMessageData);
            if(responseItems!=null && responseItems.size()>0){
                lastTimeStamp = responseItems.get(responseItems.size()-1).time_stamp;
            }

        }

        return mergeTimeLine;
    }

    protected void removeDuplicates(List<MessageItem> responseItems, List<MessageItem> cacheList){
       if(responseItems == null || cacheList == null){
           return ;
       }
        // Every cached item is checked against the whole response, so the cost is cache size times
        // response size; matches are removed from the response only, never from the cache.
        for (MessageItem item: cacheList){
                removeByTimeStamp(item.time_stamp, responseItems);
        }
        UploadLogger.logDebug("MessageCacheManager", "after filterDuplicate  size:" + (responseItems.size()));
    }

    private void removeByTimeStamp(String timeStamp, List<MessageItem> targetFeedItem) {
        if (targetFeedItem == null || TextUtils.isEmpty(timeStamp)) {
            return;
        }
        // The explicit iterator is what allows items to be removed during the walk, and the lock
        // guards the list while it is walked.
        synchronized (targetFeedItem) {
            Iterator<MessageItem> iterator = targetFeedItem.iterator();
            while (iterator.hasNext()) {
                MessageItem item = iterator.next();
                if (item != null && item.time_stamp != null
                        && item.time_stamp.equals(timeStamp)) {
                    UploadLogger.logDebug("MessageCacheManager", "filterDuplicate time_stamp:" + item.time_stamp);
                    iterator.remove();
                }
            }
        }
    }

    protected void mergeIntoCache(final FeedRequest request, RawMessageData feeItems) {
        // A null or empty list changes nothing, so a refresh that returns no items keeps the old
        // cache.
        if (feeItems == null || feeItems.list == null || feeItems.list.size() <= 0) {
            return;
        }

        List<MessageItem> list = feeItems.list;
        UploadLogger.logDebug("MessageCacheManager", "uid:" + userId + " mergeCacheList req:"
                + request.refresh + " show size:" + list.size());
        for (MessageItem item : list) {
            UploadLogger.logDebug("MessageCacheManager", "uid:" + userId + " show item:" + JSON.toJSONString(item));
        }
        synchronized (cachedItems) {
            // A refresh clears the cache before adding, while load-more only appends; both run
            // under the cache lock.
            if (request.refresh == Refresh.REFRESH) {
                cachedItems.clear();
                cachedItems.addAll(list);
            } else {
                cachedItems.addAll(list);
            }
        }

    }

    /**
     * Resolved once when the class loads, from the application's resources.
     */
    public static final int greyColor = Application.getInstance().getResources().getColor(R.color.dark_grey_color);

    protected SpannableStringBuilder buildReplyText(CommentItem commentItem) {
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        if (commentItem.user_info != null) {
            // The span covers exactly the nickname plus the full-width colon, from the length
            // before the append to the length after it.
            int start = contentBuilder.length();
            String nickName = StringUtils.wrapUnicodeRtl(commentItem.user_info.nick_name) + "：";
            contentBuilder.append(nickName);
            int end = contentBuilder.length();
            contentBuilder.setSpan(new ClickableTextSpan(greyColor, nickName, new CommentCache.MediaClickListener(null, null)), start, end, 0);
        }

        // The text is appended even without user info, so the result can be just the content text,
        // or empty.
        if (commentItem.content != null && commentItem.content.text != null) {
            contentBuilder.append(commentItem.content.text);
        }
        return contentBuilder;
    }

    public String getLastTimeStamp(){
        return lastTimeStamp;
    }

}
