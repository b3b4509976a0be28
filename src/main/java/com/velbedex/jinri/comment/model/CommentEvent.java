/*
 * Event with public comment content, author and count fields that the sender fills after
 * construction.
 */
package com.velbedex.jinri.comment.model;

import com.velbedex.jinri.base.BaseEvent;

public class CommentEvent extends BaseEvent {

    public String content;
    public String author;
    public int count;

    public CommentEvent(Class<?> cls) {
        super(cls);
    }
}
