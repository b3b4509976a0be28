/*
 * Callback set that the adapter hands to each comment cell at creation and that the presenter
 * notifies on scrolls; row actions carry the clicked view and adapter position.
 */
package com.velbedex.jinri.module.detail.simple.comment.view;

import android.view.View;

import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.view.FeedMediaCallback;

public interface CommentActionListener extends FeedMediaCallback {

    boolean isInteractive();

    boolean shouldShowHint();

    void onReplyClick(View view, int position);

    void onMoreClick(View view, int position);

    void onPraiseClick(View view, int position);

    void onUserClick(int position, RawUserInfo feedUser);

    void onScrolled();
}
