package com.velbedex.jinri.module.message.model;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;

/**
 * One message row. The field names are the JSON keys MessageDataProvider reads.
 */
public class MessageItem {
    public String type;
    public String message;
    public String time_stamp;
    public RawUserInfo user_info;
    public CommentItem reply_info;
    public CommentItem replied_comment_info;
    public RawFeedItem feed_info;
    public int mCellType;
}
