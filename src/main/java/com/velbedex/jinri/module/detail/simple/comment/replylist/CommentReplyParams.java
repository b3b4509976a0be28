package com.velbedex.jinri.module.detail.simple.comment.replylist;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

/**
 * Holds the comment whose replies are shown, filled from the launch intent.
 */
public class CommentReplyParams {
    public CommentItem commentItem; // the current item you want to check it reply list
}
