package com.velbedex.jinri.module.pojo;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

import java.io.Serializable;

/**
 * A comment written on this device while it is being sent; replyCommentItem is the server comment
 * it answers.
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String rootid, root_cattr;
    public CommentItem replyCommentItem;
    private int commentType;
    private String commentID, replyId, requestId, baseReplyId, outerReplyId, answerDetailCommentId, cattr, reply_num,
            mediaID;

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getBaseReplyId() {
        return baseReplyId;
    }

    public void setBaseReplyId(String baseReplyId) {
        this.baseReplyId = baseReplyId;
    }

    public void setOuterReplyId(String outerReplyId) {
        this.outerReplyId = outerReplyId;
    }

    public void setAnswerDetailCommentId(String answerDetailCommentId) {
        this.answerDetailCommentId = answerDetailCommentId;
    }

    public String getCattr() {
        return cattr;
    }

    public String getReply_num() {
        return reply_num;
    }

    public String getMediaID() {
        return mediaID;
    }
}
