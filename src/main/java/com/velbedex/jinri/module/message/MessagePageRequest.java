package com.velbedex.jinri.module.message;

import com.velbedex.jinri.module.feed.model.RawUserInfo;

import java.io.Serializable;

/**
 * Which message list to load ("type_message" or "type_my_comment") and for which user.
 */
public class MessagePageRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;
    public RawUserInfo userInfo;
}
