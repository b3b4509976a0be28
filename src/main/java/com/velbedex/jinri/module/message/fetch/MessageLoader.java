/*
 * Contract for fetching a page of messages and reporting the outcome to a listener.
 */
package com.velbedex.jinri.module.message.fetch;

import com.velbedex.jinri.module.feed.data.FeedRequest;
public interface MessageLoader {
    void setListener(MessageDataListener listener);
    void load(FeedRequest request);
}
