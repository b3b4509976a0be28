/*
 * Fastjson target for a follow or unfollow response. ret "0" means success, and a null or any
 * other value means failure.
 */
package com.velbedex.jinri.module.subscribe;

import java.io.Serializable;

public class SubscribeRespInfo implements Serializable{

    private static final long serialVersionUID = -4055236159031791857L;
    public String ret;
    public String errmsg;

    public boolean isSuccess() {
        return "0".equals(ret);
    }
}
