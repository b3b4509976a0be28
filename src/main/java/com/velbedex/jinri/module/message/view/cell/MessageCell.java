/*
 * Contract for one message list cell: inflate2 creates or reuses its view, bind fills it with an
 * item and position, and getView returns that view.
 */
package com.velbedex.jinri.module.message.view.cell;

import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.message.model.MessageItem;
import com.velbedex.jinri.module.message.view.MessageItemListener;

public interface MessageCell {
    public View getView();
    public void inflate2(View view, MessageItemListener listener, ViewGroup parent);
    public void bind(MessageItem item, int position);
    public int getLayoutId();
}
