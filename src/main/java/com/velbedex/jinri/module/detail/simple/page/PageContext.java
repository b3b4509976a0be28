/*
 * Declares what a detail page exposes to its parts: the host activity and handler, the page
 * request, and the reply-mode state.
 */
package com.velbedex.jinri.module.detail.simple.page;

import android.app.Activity;
import android.os.Handler;

import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.replylist.CommentReplyParams;

public interface PageContext {
    Activity getActivity();

    Handler getHandler();

    SimplePageRequest getPageRequest();

    CommentReplyParams getReplyList();

    boolean isReplyMode();
}
