/*
 * Interface a comment list's host implements, so the adapter can read its reply mode, activity,
 * page request, feed id, channel and items by position, and forward praise taps.
 */
package com.velbedex.jinri.module.detail.simple.comment;

import android.app.Activity;
import android.view.View;

import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

public interface CommentHost {

    boolean isReplyMode();

    Activity getActivity();

    SimplePageRequest getRequest();

    CommentItem getItem(int pos);

    void onPraise(View v, CommentItem item);

    String getFeedId();

    String getChannel();
}
