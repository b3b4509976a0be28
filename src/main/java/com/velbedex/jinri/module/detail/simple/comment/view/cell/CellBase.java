/*
 * Contract for a comment list cell: setupView attaches a row view and listener, bind fills it for
 * one item at a list position, and getLayoutId names the layout to inflate.
 */
package com.velbedex.jinri.module.detail.simple.comment.view.cell;

import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentActionListener;

public interface CellBase {
    void setupView(View view, CommentActionListener listener, ViewGroup parent);

    void bind(CommentItem item, int position);

    View getView();
    int getLayoutId();
}
