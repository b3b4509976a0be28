/*
 * Contract between a comment list view and its presenter: the presenter owns a view of type T, is
 * set up with a CommentContract, and then receives load results, load states and single-item
 * updates.
 */
package com.velbedex.jinri.module.detail.simple.comment.view;

import com.velbedex.jinri.module.detail.simple.comment.contract.CommentContract;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentRespData;
import com.velbedex.jinri.widget.ViewProvider;

public interface CommentPresenter<T extends BaseCommentView> extends ViewProvider<T> {

    T getView();

    void init(CommentContract state);

    void onDataLoaded(CommentRespData respData);

    void setLoadState(int loadState);

    CommentItem getItem(int position);

    void setActionListener(CommentActionListener actionListener);

    void updateItem(CommentItem item);
}
