/*
 * Plain data holder for a verification-code reply: an int status, message text, an interval value
 * and an attempt counter.
 */
package com.velbedex.jinri.module.pojo;

import java.io.Serializable;

public class VerifyCodeResponse implements Serializable{
	private static final long serialVersionUID = -7737176542639471935L;
	public int ret;
	public String info;
	public long interval;
		public int last_vercode_num; // 剩余验证次数
}
