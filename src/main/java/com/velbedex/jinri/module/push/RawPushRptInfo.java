/*
 * Result of the client id report; isSuccess is true only when ret is the string "0".
 */
package com.velbedex.jinri.module.push;

import java.io.Serializable;

public class RawPushRptInfo implements Serializable {
	private static final long serialVersionUID = 13360233744543326L;

	/**
	 * 操作结果
	 * 0-成功，非0-错误
	 */
	public String ret;

	public String errmsg;

	public boolean isSuccess() {
		return "0".equals(ret);
	}
}
