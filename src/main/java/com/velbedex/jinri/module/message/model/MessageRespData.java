package com.velbedex.jinri.module.message.model;

import com.velbedex.jinri.module.feed.data.FeedRequest;

import java.util.List;

/**
 * What a message load hands to the page: success, paging state and the rows to show.
 */
public class MessageRespData {
    public boolean isSuccess;
    public boolean hasMore;
    public List<MessageItem> feedTimeLine;
    public FeedRequest request;
    public String errorMsg;
}
