/*
 * Carries a ret code and msg text as public string fields; each getter passes its field through
 * StringUtils.nullToEmpty instead of returning it directly.
 */
package com.velbedex.jinri.module.mediasource.model;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

/**
 * 删除操作的返回信息
 */

public class DelWeiboRet implements Serializable {
    private static final long serialVersionUID = -6615641844458042076L;
    public String ret;
    public String msg;


    public String getRet() {
        return StringUtils.nullToEmpty(ret);
    }

    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

}
