package com.velbedex.jinri.module.message.model;

import java.util.List;

/**
 * A message list response: {"ret":"0","errmsg":"","count":N,"list":[...]}.
 */
public class RawMessageData {
    public static final String RET_OK = "0";

    public String ret;
    public String errmsg;
    public int count;
    public List<MessageItem> list;

    public boolean isSuccess() {
        return RET_OK.equals(ret);
    }
}
