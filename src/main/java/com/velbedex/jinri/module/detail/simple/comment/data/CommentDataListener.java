/*
 * Lets a caller ask an implementer to refresh, load from request parameters, or load through a
 * result callback.
 */
package com.velbedex.jinri.module.detail.simple.comment.data;

/**
 * 用于P和D的通信接口。
 */
public interface CommentDataListener {
    public void refresh();

    public void loadWithParams(CommentRequest firstParams);

    public void loadWithQuery(CommentResultCallback callback);
}
