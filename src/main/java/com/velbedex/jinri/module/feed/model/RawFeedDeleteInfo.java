/*
 * Holds a delete reply. isSuccess is true only when ret equals exactly "0", so a null or any other
 * code counts as failure.
 */
package com.velbedex.jinri.module.feed.model;

import java.io.Serializable;

public class RawFeedDeleteInfo implements Serializable {
    private static final long serialVersionUID = 13360233744543326L;
    /**
     * 删除结果说明
     */
    public String errmsg;
    /**
     * 删除结果返回码
     */
    public String ret;

    public boolean isSuccess() {
        return "0".equals(ret);
    }
}
