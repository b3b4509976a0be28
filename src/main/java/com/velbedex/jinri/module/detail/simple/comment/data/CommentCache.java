/*
 * Keeps the in-memory list of comment cells for one content item and turns server pages into
 * display-ready items. Each incoming item gets its praise state and media sizes set, plus styled
 * reply and nickname texts. Items whose ids are already cached are then dropped, and the rest are
 * merged, with a header cell placed at index 0 on the first refresh. The provider reads the last
 * cached reply id as its paging cursor and looks up parents here when a sent reply must be
 * attached. The header's count is the largest of the known count, the server count and the number
 * of cached comments.
 */
package com.velbedex.jinri.module.detail.simple.comment.data;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.PraiseHelper;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.RawCommentData;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell2;
import com.velbedex.jinri.module.exportedui.view.ClickableTextSpan;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.pojo.Comment;
import com.velbedex.jinri.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommentCache {

    protected SimplePageRequest request;
    protected String channelId;
    protected String cid;
    /**
     * Ordered cells shown in the list; index 0 holds the header cell (type 1 or 2) once a refresh
     * has added one, and mutations lock on this list.
     */
    private List<CommentItem> comments;
    /**
     * Starts from the item's comment_count and is raised by createHeaderItem.
     */
    protected int commentCount;

    public CommentCache(SimplePageRequest request) {
        this.request = request;
        this.channelId = request.channelId;
        // Without an item or its feed content, cid stays null and commentCount stays 0.
        if (request.item != null && request.item.feedContent != null) {
            this.cid = request.item.feedContent.cid;
            this.commentCount = StringUtils.parseIntOrZero(request.item.comment_count);
        }
        this.comments = new ArrayList<>();
    }

    /**
     * Returns the reply id of the last cached cell, which the provider sends as the last_rid
     * paging cursor; an empty cache yields an empty string.
     */
    public String getLastReplyId() {
        String rid = "";
        if (comments != null && comments.size() > 0) {
            CommentItem lastItem = comments.get(comments.size() - 1);
            rid = lastItem.replyId;
        }
        return rid;
    }

    /**
     * Prepares each incoming item, drops those whose id is already cached, and appends the rest to
     * the cache. On REFRESH it returns a copy of the whole cache with the header count updated; on
     * other loads it returns only the surviving items of the new page. Returns null when the page
     * has no data list. data.data itself is edited: duplicates are removed and, on a first
     * refresh, the header is inserted, and the caller sees both when it checks the page size.
     */
    public List<CommentItem> handleServerData(CommentRequest request, RawCommentData data) {
        List<CommentItem> retData = null;
        if (data.data == null) {
            UploadLogger.logDebug("CommentCacheManager", " handleData from server data null");
        } else {
            UploadLogger.logDebug("CommentCacheManager", " handleData from server begin channel:" + this.channelId + " cid:" + this.cid + " req:" + request + " size:" + data.data.size());
            for (CommentItem item : data.data) {
                // Every server item is a plain comment cell (type 0); types 1 and 2 are used only
                // by the header cells built in createHeaderItem.
                item.mCellType = 0;
                prepareItem(item);
                buildReplyTexts(item.reply_list);
                item.user_info.nick2 = buildNickReply(item);
            }
            UploadLogger.logDebug("CommentCacheManager", "handleData from server end channel:" + this.channelId + " cid:" + this.cid);
            // Filtering must run before the merge, otherwise ids already in the cache would be
            // added a second time.
            filterDuplicates(data.data, this.comments);
            mergeCacheList(request, data, true);
            if (request.refresh == Refresh.REFRESH) {
                retData = new ArrayList<>();
                retData.addAll(this.comments);
                adjustCommentCount(request, retData);
            } else {
                retData = data.data;
            }
        }
        return retData;
    }

    /**
     * Skipped in reply mode and when the first cell is not a list header. The header count is the
     * larger of the cell count minus the header and the stored count: six cells and a stored count
     * of 3 give max(5, 3) = 5. The result is written to the header only, not back to commentCount.
     */
    protected void adjustCommentCount(CommentRequest request, List<CommentItem> retData) {
        if (retData != null && retData.size() > 0 && !request.replyMode) {
            CommentItem firstItem = retData.get(0);
            if (firstItem.mCellType == 1) {
                int count = Math.max(retData.size() - 1, this.commentCount);
                firstItem.commentCount = count;
            }
        }
    }

    /**
     * Marks items the user has praised before, and normalizes each rich media entry: its URLs, its
     * size against the comment cell widths, and its duration.
     */
    public static void prepareItem(CommentItem item) {
        if (PraiseHelper.isPraiseSaved(item)) {
            item.hasPraised = true;
        }
        if (item.content != null && item.content.content != null && item.content.content.size() > 0) {
            for (RawRichMedia media : item.content.content) {
                FeedCacheManager.resolveMediaUrls(media);
                FeedCacheManager.fixImageSize(media, CommentCell2.contentWidth, CommentCell2.imageWidth);
                FeedCacheManager.copyDuration(media);
            }
        }
    }

    /**
     * 过滤重复的
     */
    protected void filterDuplicates(List<CommentItem> src, List<CommentItem> datas) {
        // Removes from src every item whose replyId matches a cached item; datas itself is left
        // unchanged.
        if (src == null || datas == null) {
            return;
        }
        for (CommentItem item : datas) {
            removeById(item.replyId, src);
        }
        UploadLogger.logDebug("CommentCacheManager", "after filterDuplicate  size:" + src.size());
    }

    /**
     * Removes every entry with the given id, not just the first, while holding the list's lock; an
     * empty id removes nothing, so cached items without an id filter nothing.
     */
    private void removeById(String destId, List<CommentItem> list) {
        if (list == null || TextUtils.isEmpty(destId)) {
            return;
        }
        synchronized (list) {
            Iterator<CommentItem> it = list.iterator();
            while (it.hasNext()) {
                CommentItem item = it.next();
                if (item != null && item.replyId != null && item.replyId.equals(destId)) {
                    UploadLogger.logDebug("CommentCacheManager", "filterDuplicate id:" + item.replyId);
                    it.remove();
                }
            }
        }
    }

    /**
     * Linear search returning the first cached cell whose replyId equals parentid, or null when
     * none does.
     */
    protected CommentItem findById(String parentid) {
        CommentItem findItem = null;
        for (CommentItem item : comments) {
            if (item.replyId.equals(parentid)) {
                findItem = item;
                break;
            }
        }
        return findItem;
    }

    /**
     * Appends myItem to the parent's reply list, creating the list if needed, bumps reply_count
     * and builds the reply's text. Returns a copy of the top-level cache so the caller can show
     * the updated list. Returns null when either argument is null, leaving everything untouched.
     */
    protected List<CommentItem> addReply(CommentItem parent, CommentItem myItem) {
        List<CommentItem> retData = null;
        if (parent == null || myItem == null) {
            return retData;
        }
        if (parent.reply_list == null) {
            parent.reply_list = new ArrayList<>();
        }
        parent.reply_list.add(myItem);
        parent.reply_count++;
        bindReplyText(myItem);
        retData = new ArrayList<>();
        retData.addAll(this.comments);
        return retData;
    }

    /**
     * Builds display text for each nested reply; a null or empty list is a no-op.
     */
    protected void buildReplyTexts(List<CommentItem> resultList) {
        if (resultList != null && resultList.size() > 0) {
            for (CommentItem item : resultList) {
                bindReplyText(item);
            }
        }
    }

    protected void bindReplyText(CommentItem item) {
        item.content.replyText = buildCommentText(item);
    }

    /**
     * Produces either 'nick：text' for a direct comment or 'nick 回复 parentNick：text' for a reply to
     * a user. Each nickname is wrapped for right-to-left text and covered by a clickable span in
     * one fixed colour.
     */
    protected SpannableStringBuilder buildCommentText(CommentItem comment) {
        SpannableStringBuilder replyText = new SpannableStringBuilder();
        String colorKey;
        int start;
        int end;

        if (comment.parent_user_info == null) {
            start = replyText.length();
            colorKey = StringUtils.wrapUnicodeRtl(comment.user_info.nick_name) + "：";
            replyText.append(colorKey);
            end = replyText.length();
            ClickableTextSpan.OnSpanClickListener listener = new MediaClickListener(null, null);
            replyText.setSpan(new ClickableTextSpan(-11963735, colorKey, listener), start, end, 0);
            replyText.append(comment.content.text);
        } else {
            start = replyText.length();
            colorKey = StringUtils.wrapUnicodeRtl(comment.user_info.nick_name);
            replyText.append(colorKey);
            end = replyText.length();
            ClickableTextSpan.OnSpanClickListener listener = new MediaClickListener(null, null);
            replyText.setSpan(new ClickableTextSpan(-11963735, colorKey, listener), start, end, 0);
            replyText.append(" 回复 ");
            // The second span starts after the separator, so only the parent nickname is
            // clickable.
            start = replyText.length();
            if (comment.parent_user_info != null) {
                colorKey = StringUtils.wrapUnicodeRtl(comment.parent_user_info.nick_name) + "：";
                replyText.append(colorKey);
            }
            end = replyText.length();
            ClickableTextSpan.OnSpanClickListener listener2 = new MediaClickListener(null, null);
            replyText.setSpan(new ClickableTextSpan(-11963735, colorKey, listener2), start, end, 0);
            replyText.append(comment.content.text);
        }
        return replyText;
    }

    /**
     * Builds the same nickname pair as the reply form of buildCommentText, but without the colon
     * or comment text; returns null unless both the user and the parent user are present.
     */
    public SpannableStringBuilder buildNickReply(CommentItem comment) {
        SpannableStringBuilder replyText = null;
        if (comment.user_info != null && comment.parent_user_info != null) {
            replyText = new SpannableStringBuilder();
            int start;
            int end;
            String colorKey;
            ClickableTextSpan.OnSpanClickListener listener;
            start = replyText.length();
            colorKey = StringUtils.wrapUnicodeRtl(comment.user_info.nick_name);
            replyText.append(colorKey);
            end = replyText.length();
            listener = new MediaClickListener(null, null);
            replyText.setSpan(new ClickableTextSpan(-11963735, colorKey, listener), start, end, 0);
            replyText.append(" 回复 ");

            start = replyText.length();
            if (comment.parent_user_info != null) {
                colorKey = StringUtils.wrapUnicodeRtl(comment.parent_user_info.nick_name);
                replyText.append(colorKey);
            }
            end = replyText.length();
            listener = new MediaClickListener(null, null);
            replyText.setSpan(new ClickableTextSpan(-11963735, colorKey, listener), start, end, 0);

        }
        return replyText;
    }

    /**
     * With append false the cache is replaced by the page. With append on a REFRESH, the page goes
     * to the top but after any header, and a header is created first when the cache is empty;
     * other loads append at the end. For example, cache [header, A, B] plus page [C] gives
     * [header, C, A, B], while an empty cache plus [C, D] gives [header, C, D]. An empty or
     * missing page leaves the cache unchanged.
     */
    protected void mergeCacheList(CommentRequest commentRequest, RawCommentData feedTimeline, boolean append) {
        if (feedTimeline != null && feedTimeline.data != null && feedTimeline.data.size() > 0) {
            List<CommentItem> show = feedTimeline.data;
            UploadLogger.logDebug("CommentCacheManager", "channel:" + this.channelId + " mergeCacheList req:" + commentRequest.refresh + " show size:" + show.size());
            for (CommentItem item : show) {
                UploadLogger.logDebug("CommentCacheManager", "channel:" + this.channelId + " show item:" + JSON.toJSONString(item));
            }
            synchronized (this.comments) {
                if (append) {
                    if (commentRequest.refresh == Refresh.REFRESH) {
                        if (show.size() > 0 && comments.size() <= 0) {
                            // The header is inserted into the page list itself, so it also appears
                            // in the caller's data.data.
                            show.add(0, createHeaderItem(commentRequest, feedTimeline.comment_count));
                        }
                        // Insert new items after an existing header cell
                        int insertPos = 0;
                        if (comments.size() > 0 && (comments.get(0).mCellType == 1 || comments.get(0).mCellType == 2)) {
                            insertPos = 1;
                        }
                        this.comments.addAll(insertPos, show);
                    } else {
                        this.comments.addAll(show);
                    }
                } else {
                    this.comments.clear();
                    this.comments.addAll(show);
                }
            }
        }
    }

    /**
     * Builds the list header (type 1) or reply-list header (type 2) with a fixed id. Its count is
     * the larger of the server and stored counts and is stored back, so server 12 and stored 15
     * give 15 and the stored count never drops here.
     */
    protected CommentItem createHeaderItem(CommentRequest request, int commentCount) {
        CommentItem headerItem = new CommentItem();
        if (!request.replyMode) {
            headerItem.mCellType = 1;
            headerItem.replyId = "comment_header_id";
            headerItem.commentCount = Math.max(commentCount, this.commentCount);
            this.commentCount = headerItem.commentCount;
        } else {
            headerItem.mCellType = 2;
            headerItem.replyId = "reply_comment_header_id";
            headerItem.commentCount = Math.max(commentCount, this.commentCount);;
            this.commentCount = headerItem.commentCount;
        }
        return headerItem;
    }

    /**
     * Holds the context weakly so a span kept in text does not keep an activity alive.
     */
    public static class MediaClickListener implements ClickableTextSpan.OnSpanClickListener {

        private WeakReference<Context> contextRef;
        private Comment comment;

        public MediaClickListener(Comment comment, Context context) {
            this.contextRef = new WeakReference<>(context);
            this.comment = comment;
        }

        @Override
        public void onSpanClick(String pinUin, View widget) {
            // Acts only while the context is still alive, is an Activity and a comment was
            // supplied; every span built in this class passes null for both.
            if (contextRef != null) {
                Context context = contextRef.get();
                if (context != null && context instanceof Activity) {
                    if (comment != null) {
                        comment.getMediaID();
                    }
                }
            }
        }
    }
}
