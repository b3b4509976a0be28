/*
 * Base cell that keeps the row view, listener, bound item and position in fields, so subclasses
 * and their click handlers can read them later. setupView inflates getLayoutId() into parent when
 * no view is given, or adopts the given one, and then calls initViews. bind only records the item
 * and position, so subclasses call super.bind before filling widgets.
 */
package com.velbedex.jinri.module.detail.simple.comment.view.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentActionListener;

public abstract class CommentCell implements CellBase {
    protected View view;
    protected Context context;
    protected CommentItem item;
    protected CommentActionListener listener;
    protected int position;

    public CommentCell(Context context) {
        this.context = context;
    }

    @Override
    public void bind(CommentItem item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public View getView() {
        return view;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void setupView(View view, CommentActionListener listener, ViewGroup parent) {
        this.listener = listener;
        if (null == view) {
            // attachToRoot is false, so parent only supplies layout params and the view is not
            // added to it here.
            this.view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        } else {
            this.view = view;
        }
        initViews();
    }

    public CommentItem getItem() {
        return item;
    }

    protected abstract void initViews();
}
