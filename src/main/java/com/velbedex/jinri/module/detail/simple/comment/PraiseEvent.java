/*
 * Event holding a comment's feed id, reply id, praise count as text and praised flag, posted on
 * RxBus by PraiseHelper.postPraiseEvent.
 */
package com.velbedex.jinri.module.detail.simple.comment;

import com.velbedex.jinri.base.BaseEvent;

public class PraiseEvent  extends BaseEvent {
    public String feedId;
    public String replyId;
    public String praiseCount;
    public boolean hasPraised;

    public PraiseEvent(String feedId, String replyId, String praiseCount, boolean hasPraised) {
        this.feedId = feedId;
        this.replyId = replyId;
        this.praiseCount = praiseCount;
        this.hasPraised = hasPraised;
    }
}
