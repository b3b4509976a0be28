/*
 * Receives each CommentRespData produced by a comment load, a sent comment or an error.
 */
package com.velbedex.jinri.module.detail.simple.comment.data;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;

public interface CommentResultCallback {

    void onCommentResult(CommentRespData respData);
}
