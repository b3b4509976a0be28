/*
 * Response body of the config sync. fastjson fills its public fields.
 */
package com.velbedex.jinri.module.config;

import java.io.Serializable;

public class SyncServerInfo implements Serializable {
	private static final long serialVersionUID = 7729659654446866894L;
	public String ret;
    public String errmsg;
    public String data;

    public boolean isSuccess() {
        // Only ret equal to "0" counts as success. A null ret is a failure.
        return "0".equals(ret);
    }
}
