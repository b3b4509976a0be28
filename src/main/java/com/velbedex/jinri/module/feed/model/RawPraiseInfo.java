/*
 * Holds a praise reply. isSuccess accepts ret "0" or "1", and alreadyPraiseOrNaver is true only
 * for "1", so a "1" answers true to both.
 */
package com.velbedex.jinri.module.feed.model;

import java.io.Serializable;

public class RawPraiseInfo implements Serializable {

	private static final long serialVersionUID = 13360233744543326L;
	/**
	 * 点赞结果说明
	 */
	public String errmsg;
	/**
	 * 点赞结果返回码
	 */
	public String ret;

	public boolean isSuccess() {
		return "0".equals(ret) || "1".equals(ret);
	}

	public boolean alreadyPraiseOrNaver() {
		return "1".equals(ret);
	}
}
