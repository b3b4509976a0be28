package com.velbedex.jinri.module.login.activity;

import java.io.Serializable;

/**
 * simple user profile update response info
 */
public class ModifyUserInfoRespInfo implements Serializable {
    private static final long serialVersionUID = -4055236159031791857L;

    public String errmsg;
    public String ret;

    /**
     * 是否保存成功
     *
     * @return true 成功, false-失败
     */
    public boolean isSuccess() {
        // Only the exact string "0" counts as success. A null ret is a failure.
        return "0".equals(ret);
    }
}
