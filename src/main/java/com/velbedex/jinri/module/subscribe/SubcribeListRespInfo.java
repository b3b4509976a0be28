/*
 * Fastjson target for the followed-users list response, where ret "0" means success.
 */
package com.velbedex.jinri.module.subscribe;

import java.io.Serializable;
import java.util.List;

public class SubcribeListRespInfo implements Serializable {
    private static final long serialVersionUID = -2050775814427732588L;

    /**
     * all : 1
     * type : 1
     * ret : 0
     */

    public String all;
    /**
     * Filled by SubscribeCache from the request's extra, with the id of the user who asked.
     */
    public String uid;
    public String type;
    public String ret;
    /**
     * The ids that the user follows. SubscribeCache stores this list as the user's cached list.
     */
    public List<String> usersInfo;

    public boolean isSuccess() {
        return "0".equals(ret);
    }
}
