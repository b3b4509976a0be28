/*
 * Callbacks that feed cells use to query the list's count, page type, name and items by position.
 * Cells also use them to report user actions: avatar, praise, praise list, comment reply, content,
 * share and whole-cell clicks. Media taps come through FeedMediaCallback. FeedRecyclerAdapter
 * passes a single instance to each cell it sets up.
 */
package com.velbedex.jinri.module.feed.view;

import android.view.View;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.view.cell.FeedCell;
import com.velbedex.jinri.module.feed.view.cell.PageType;

public interface FeedItemCallback<T> extends FeedMediaCallback {

    int getCount();

    PageType getPageType();

    T getItem(int position);

    void onAvatarClick(View rawUserId, int position);

    void onCellPraiseClick(View view, FeedCell feedCell, RawFeedItem item, int position);

    void onCommentReply(View view, FeedCell feedCell, RawFeedItem item, int position, CommentItem commentItem);

    void onCellContentClick(FeedCell feedCell, RawFeedItem item);

    String getName();

    void onCellClick(View view, int position);

    void onPraiseListClick(View view, FeedCell cell, RawFeedItem item, int position);

    void onCellShareClick(FeedCell cell, RawFeedItem cellData);

}
