/*
 * Result of a comment load: a success flag, the loaded items, whether more pages exist, an error
 * message and the request it belongs to.
 */
package com.velbedex.jinri.module.detail.simple.comment.model;

import com.velbedex.jinri.module.detail.simple.comment.data.CommentRequest;

import java.io.Serializable;
import java.util.List;

public class CommentRespData implements Serializable {
	private static final long	serialVersionUID	= -9033368897847311979L;
	public boolean          isSuccess;
	public List<CommentItem> feedTimeLine;

	public boolean hasMore;

	public String        errorMsg;
	public CommentRequest          request;
}
