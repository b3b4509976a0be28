/*
 * Parameters of one comment page load: list or reply mode, refresh kind, content id, root reply id
 * and page number.
 */
package com.velbedex.jinri.module.detail.simple.comment.data;

import com.velbedex.jinri.module.feed.presenter.Refresh;

public class CommentRequest {
    public boolean replyMode;
    public Refresh refresh;
    public String cid;
    public String rid;
    public int page;
}
