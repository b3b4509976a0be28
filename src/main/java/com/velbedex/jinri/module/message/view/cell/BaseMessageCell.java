/*
 * Holds the state every message cell shares. inflate2 stores the listener, then either inflates
 * getLayoutId() into a new view or reuses the view it is given, and then calls initViews. bind
 * records the item and position that subclasses and their click handlers read. inflate2 must run
 * before getView or bind.
 */
package com.velbedex.jinri.module.message.view.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.message.model.MessageItem;
import com.velbedex.jinri.module.message.view.MessageItemListener;

public abstract class BaseMessageCell implements MessageCell {

    protected Context context;

    protected View view;

    protected MessageItem item;

    protected MessageItemListener listener;

    /**
     * Position from the latest bind; it is read when a click happens, not when the handler is set.
     */
    protected int position;

    public BaseMessageCell(Context context) {
        this.context = context;
    }

    @Override
    public void bind(MessageItem item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void inflate2(View view, MessageItemListener listener, ViewGroup parent) {
        this.listener = listener;
        if (view == null) {
            // attachToRoot is false, so parent only supplies layout params and the view is not
            // added to it here.
            this.view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        } else {
            this.view = view;
        }
        // Runs only after this.view is set, so subclasses can find their child views in it.
        initViews();
    }

    abstract protected void initViews();
}
