/*
 * Serializable detail response holding a ret code, an error message and a list of feed items.
 */
package com.velbedex.jinri.module.detail.simple.model;

import com.velbedex.jinri.module.feed.model.RawFeedItem;

import java.io.Serializable;
import java.util.List;

public class RawDetailData implements Serializable {

	private static final long serialVersionUID = 5990041974507664931L;

	public static final String RET_OK = "0";
	
	public String ret;
	public String errmsg;
	public List<RawFeedItem> data;

	/**
	 * Succeeds only when ret is exactly "0"; a null ret counts as failure.
	 */
	public boolean isSuccess() {
		return RET_OK.equals(ret);
	}

}
