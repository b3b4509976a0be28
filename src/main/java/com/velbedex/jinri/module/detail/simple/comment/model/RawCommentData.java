/*
 * Raw comment list response holding a return code, error text, page and total counts, and the
 * comment items.
 */
package com.velbedex.jinri.module.detail.simple.comment.model;

import java.io.Serializable;
import java.util.List;

public class RawCommentData implements Serializable {
	private static final long	serialVersionUID	= -1036374822727800281L;
	public static final String RET_OK = "0";

	public String ret;
	public String errmsg;
	public int page_max_count;
	public int comment_count;
	public List<CommentItem> data;
}
