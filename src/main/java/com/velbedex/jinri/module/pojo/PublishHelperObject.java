/*
 * Gathers what one publish or reply action carries: the target item, comment and location,
 * attached photo, audio and video paths, sharing flags, draft ids and video-upload progress. The
 * long constructor fills the older fields in one call. The video, slide-show, update and answer-id
 * fields start at defaults and are filled later through setters or direct field access. Most
 * getters return fields as stored, which may be null; the video string getters and
 * getAnswerDetailId pass values through StringUtils helpers. Java serialization of an instance
 * also serializes the referenced Comment, CommentItem, Item, LocationItem and UploadPicResult
 * objects when they are non-null.
 */
package com.velbedex.jinri.module.pojo;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class PublishHelperObject implements Serializable{

    private static final long serialVersionUID = -2547007463930070546L;
    /**
     * Not set by either constructor; only direct field access assigns it, and within this class
     * only toString reads it.
     */
    public UploadPicResult mUploadPicResult;
    public boolean hadAttachedAudio;
    public String sina_id;
    public String openid;
    public String attachedLocalAudioPath;
    public String attachedLocalPhotoPath;
    public String attr;
    public String aType;
    public String channelId;
    /**
     * comment, mCommentItem, mItem and mLocationItem are stored as the caller's own references,
     * not copies, so later changes made through either side are visible to both.
     */
    public Comment comment;
    public CommentItem mCommentItem;
    public String parentid;
    public String commentId;
    public String commentQQweiboStr;
    public String contentQqweibo;
    public String graphicLiveChlid;
    public String graphicLiveID;
    public boolean hadAttachedPhoto;
    public boolean if_share_to_tx_weibo;
    public String imgUrl;
    public boolean isForbid;
    public String itemIdForDraft;
    public String lastInput;
    public boolean mFromWeibo;
    public Item mItem;
    public LocationItem mLocationItem;
    public int mWeiboHiddenTextNum;
    public String replyContent;
    public String replyIdForDraft;
    public String sendRequestID;
    public String shareType;
    public String specialID;
    public String tranQQweiboStr;
    public String vid;
    /**
     * which is an int selector passed second to the constructor; this class defines no values for
     * it and does not check it.
     */
    public int which;
    public String sinaNews_accesstoken;
    public String shareInfo2wx;

    /**
     * Both flags default to false and change only through setIsSlideShow, setIsRoseDetail or
     * direct assignment; the constructor leaves them alone.
     */
    public boolean isSlideShow = false;
    public boolean isRoseDetail = false;

    /**
     * Int state with no named values in this class and no check in setUpVideoState; it starts at
     * 0.
     */
    public int upVideoState;
    public String upTaskKey;//上传视频的TaskKey
    public String sourceVideoPath;//本地原始的视频路径
    public String cropStr;//截取的字符串
    /**
     * Duration stored exactly as given to setVideoSeconds; nothing here checks it against the
     * video file.
     */
    public long videoSeconds;//视频的秒数

    public String attachedLocalVideoPath; //裁剪后的视频
    public boolean hadAttachedVideo; //是否有视频
    public String videoImgFile; //视频第一帧的截图

    public String upVid;//视频在云端的ID

    /**
     * reply_id has no getter or setter; it is read and written only as a public field and appears
     * in toString.
     */
    public String reply_id;//回复的cid

    /**
     * 是否是更新详情内容
     */
    public boolean isUpdate = false;
    /**
     * Starts as an empty string, unlike the other String fields here, which start as null.
     */
    public String mAnswerDetailId = "";

    /**
     * Leaves every field at its default, so callers fill it field by field.
     */
    public PublishHelperObject() {
    }


    /**
     * Arguments are positional and most are String, so swapping two of them still compiles and
     * stores values in the wrong fields. Check a call against this parameter list, not against the
     * assignment order below, which differs. Fields outside this list, such as mUploadPicResult,
     * reply_id, isUpdate and all video fields, keep their defaults.
     */
    public PublishHelperObject(String sendRequestID, int which, int mWeiboHiddenTextNum, boolean mFromWeibo,
                               boolean isForbid, boolean hadAttachedPhoto, boolean hadAttachedAudio,
                               boolean if_share_to_tx_weibo, String aType, String channelId, String shareType,
                               String lastInput, String commentQQweiboStr, String contentQqweibo, String commentId,
                               String imgUrl, String vid, String graphicLiveID, String graphicLiveChlid,
                               String specialID, String attr, String attachedLocalPhotoPath,
                               String attachedLocalAudioPath, String replyContent, String tranQQweiboStr,
                               String itemIdForDraft, String replyIdForDraft, String sina_id, String openid,
                               String sinaNews_accesstoken, LocationItem mLocationItem, Comment comment, Item mItem,String shareInfo2wx,
                               CommentItem mCommentItem,String parentid

    ) {
        this.attachedLocalPhotoPath = attachedLocalPhotoPath;
        this.attachedLocalAudioPath = attachedLocalAudioPath;
        this.sina_id = sina_id;
        this.openid = openid;
        this.sinaNews_accesstoken = sinaNews_accesstoken;
        this.attr = attr;
        this.aType = aType;
        this.channelId = channelId;
        this.comment = comment;
        this.mCommentItem = mCommentItem;
        this.parentid = parentid;
        this.commentId = commentId;
        this.commentQQweiboStr = commentQQweiboStr;
        this.contentQqweibo = contentQqweibo;
        this.graphicLiveChlid = graphicLiveChlid;
        this.graphicLiveID = graphicLiveID;
        // The hadAttached flags and the matching local paths arrive as separate arguments, and
        // nothing here keeps a flag consistent with its path.
        this.hadAttachedPhoto = hadAttachedPhoto;
        this.hadAttachedAudio = hadAttachedAudio;
        this.if_share_to_tx_weibo = if_share_to_tx_weibo;
        this.imgUrl = imgUrl;
        this.isForbid = isForbid;
        this.itemIdForDraft = itemIdForDraft;
        this.lastInput = lastInput;
        this.mFromWeibo = mFromWeibo;
        this.mItem = mItem;
        this.mLocationItem = mLocationItem;
        this.mWeiboHiddenTextNum = mWeiboHiddenTextNum;
        this.replyContent = replyContent;
        this.replyIdForDraft = replyIdForDraft;
        this.sendRequestID = sendRequestID;
        this.shareType = shareType;
        this.specialID = specialID;
        this.tranQQweiboStr = tranQQweiboStr;
        this.vid = vid;
        this.which = which;
        this.shareInfo2wx = shareInfo2wx;
    }

    /**
     * The only setter for a constructor-filled field; the others change only by direct assignment.
     */
    public void setCommentItem(CommentItem mCommentItem) {
        this.mCommentItem = mCommentItem;
    }

    /**
     * @return the attachedLocalPhotoPath
     */
    public String getAttachedLocalPhotoPath() {
        // This getter and the plain getters that follow, through getShareInfo2WX, return fields
        // unchanged. Any of them can be null if the constructor was given null.
        return attachedLocalPhotoPath;
    }


    /**
     * @return the attr
     */
    public String getAttr() {
        return attr;
    }


    /**
     * @return the aType
     */
    public String getaType() {
        return aType;
    }


    /**
     * @return the channelId
     */
    public String getChannelId() {
        return channelId;
    }


    /**
     * @return the comment
     */
    public Comment getComment() {
        return comment;
    }


    /**
     * @return the commentId
     */
    public String getCommentId() {
        return commentId;
    }


    /**
     * @return the commentQQweiboStr
     */
    public String getCommentQQweiboStr() {
        return commentQQweiboStr;
    }


    /**
     * @return the contentQqweibo
     */
    public String getContentQqweibo() {
        return contentQqweibo;
    }


    /**
     * @return the graphicLiveChlid
     */
    public String getGraphicLiveChlid() {
        return graphicLiveChlid;
    }


    /**
     * @return the graphicLiveID
     */
    public String getGraphicLiveID() {
        return graphicLiveID;
    }


    /**
     * @return the imgUrl
     */
    public String getImgUrl() {
        return imgUrl;
    }


    /**
     * @return the itemIdForDraft
     */
    public String getItemIdForDraft() {
        return itemIdForDraft;
    }


    /**
     * @return the lastInput
     */
    public String getLastInput() {
        return lastInput;
    }


    /**
     * @return the mItem
     */
    public Item getmItem() {
        return mItem;
    }


    /**
     * @return the mLocationItem
     */
    public LocationItem getmLocationItem() {
        // Returns the shared LocationItem itself; calling its getLocationname or getAddress
        // rewrites that object's fields.
        return mLocationItem;
    }


    /**
     * @return the mWeiboHiddenTextNum
     */
    public int getmWeiboHiddenTextNum() {
        return mWeiboHiddenTextNum;
    }


    /**
     * @return the replyContent
     */
    public String getReplyContent() {
        return replyContent;
    }


    /**
     * @return the replyIdForDraft
     */
    public String getReplyIdForDraft() {
        return replyIdForDraft;
    }


    /**
     * @return the sendRequestID
     */
    public String getSendRequestID() {
        return sendRequestID;
    }


    /**
     * @return the shareType
     */
    public String getShareType() {
        return shareType;
    }


    /**
     * @return the specialID
     */
    public String getSpecialID() {
        return specialID;
    }


    /**
     * @return the tranQQweiboStr
     */
    public String getTranQQweiboStr() {
        return tranQQweiboStr;
    }


    /**
     * @return the vid
     */
    public String getVid() {
        return vid;
    }


    /**
     * @return the which
     */
    public int getWhich() {
        return which;
    }


    /**
     * @return the isForbid
     */
    public boolean isForbid() {
        return isForbid;
    }


    /**
     * @return the hadAttachedPhoto
     */
    public boolean isHadAttachedPhoto() {
        return hadAttachedPhoto;
    }


    /**
     * @return the if_share_to_tx_weibo
     */
    public boolean isIf_share_to_tx_weibo() {
        return if_share_to_tx_weibo;
    }


    /**
     * @return the mFromWeibo
     */
    public boolean ismFromWeibo() {
        return mFromWeibo;
    }


    /**
     * @return hadAttachedAudio
     */
    public boolean isHadAttachedAudio() {
        return hadAttachedAudio;
    }


    /**
     * @return the attachedLocalAudioPath
     */
    public String getAttachedLocalAudioPath() {
        return attachedLocalAudioPath;
    }


    /**
     * @return the sina_id
     */
    public String getSina_id() {
        return sina_id;
    }

    /**
     * @return the openid
     */
    public String getOpenid() {
        return openid;
    }


    public String getSinaNews_accesstoken() {
        return sinaNews_accesstoken;
    }

    /**
     * No setter exists; the value comes from the constructor's shareInfo2wx argument or from
     * direct assignment.
     */
    public String getShareInfo2WX() {
        return shareInfo2wx;
    }

    public void setIsSlideShow(boolean isSlidingShow) {
        this.isSlideShow = isSlidingShow;
    }

    public boolean getIsSlideShow() {
        return isSlideShow;
    }

    public boolean getIsRoseDetail() {
        return isRoseDetail;
    }

    public void setIsRoseDetail(boolean isRoseDetail) {
        this.isRoseDetail = isRoseDetail;
    }

    public int getUpVideoState() {
        return upVideoState;
    }

    public void setUpVideoState(int upVideoState) {
        this.upVideoState = upVideoState;
    }

    public String getUpTaskKey() {
        return upTaskKey;
    }

    public void setUpTaskKey(String upTaskKey) {
        this.upTaskKey = upTaskKey;
    }

    public String getSourceVideoPath() {
        // Only the returned value goes through StringUtils.nullToEmpty; the field keeps what was
        // set. getAttachedLocalVideoPath, by contrast, returns its field unchanged.
        return StringUtils.nullToEmpty(sourceVideoPath);
    }

    public void setSourceVideoPath(String sourceVideoPath) {
        this.sourceVideoPath = sourceVideoPath;
    }

    public long getVideoSeconds() {
        return videoSeconds;
    }

    public void setVideoSeconds(long videoSeconds) {
        this.videoSeconds = videoSeconds;
    }

    public String getCropStr() {
        return StringUtils.nullToEmpty(cropStr);
    }

    public void setCropStr(String cropStr) {
        this.cropStr = cropStr;
    }

    public String getAttachedLocalVideoPath() {
        return attachedLocalVideoPath;
    }

    public void setAttachedLocalVideoPath(String attachedLocalVideoPath) {
        this.attachedLocalVideoPath = attachedLocalVideoPath;
    }

    public boolean isHadAttachedVideo() {
        // hadAttachedVideo and attachedLocalVideoPath are set separately; nothing here keeps the
        // flag consistent with the path.
        return hadAttachedVideo;
    }

    public void setHadAttachedVideo(boolean hadAttachedVideo) {
        this.hadAttachedVideo = hadAttachedVideo;
    }

    public String getVideoImgFile() {
        // Uses StringUtils.nullToZero rather than the nullToEmpty used by the neighbouring video
        // getters, so an unset screenshot path is not treated the same way as an unset upVid or
        // cropStr.
        return StringUtils.nullToZero(videoImgFile);
    }

    public void setVideoImgFile(String videoImgFile) {
        this.videoImgFile = videoImgFile;
    }

    public String getUpVid() {
        return StringUtils.nullToEmpty(upVid);
    }

    public void setUpVid(String upVid) {
        this.upVid = upVid;
    }


    public String getAnswerDetailId() {
        return StringUtils.nullToEmpty(mAnswerDetailId);
    }

    public void setAnswerDetailId(String mAnswerDetailId) {
        this.mAnswerDetailId = mAnswerDetailId;
    }


    @Override
    public String toString() {
        // Lists every field and renders nested objects through their own toString, so
        // mLocationItem appears as its comma-joined text; null fields print as null.
        return "PublishHelperObject{" +
                "mUploadPicResult=" + mUploadPicResult +
                ", hadAttachedAudio=" + hadAttachedAudio +
                ", sina_id='" + sina_id + '\'' +
                ", openid='" + openid + '\'' +
                ", attachedLocalAudioPath='" + attachedLocalAudioPath + '\'' +
                ", attachedLocalPhotoPath='" + attachedLocalPhotoPath + '\'' +
                ", attr='" + attr + '\'' +
                ", aType='" + aType + '\'' +
                ", channelId='" + channelId + '\'' +
                ", comment=" + comment +
                ", mCommentItem=" + mCommentItem +
                ", parentid='" + parentid + '\'' +
                ", commentId='" + commentId + '\'' +
                ", commentQQweiboStr='" + commentQQweiboStr + '\'' +
                ", contentQqweibo='" + contentQqweibo + '\'' +
                ", graphicLiveChlid='" + graphicLiveChlid + '\'' +
                ", graphicLiveID='" + graphicLiveID + '\'' +
                ", hadAttachedPhoto=" + hadAttachedPhoto +
                ", if_share_to_tx_weibo=" + if_share_to_tx_weibo +
                ", imgUrl='" + imgUrl + '\'' +
                ", isForbid=" + isForbid +
                ", itemIdForDraft='" + itemIdForDraft + '\'' +
                ", lastInput='" + lastInput + '\'' +
                ", mFromWeibo=" + mFromWeibo +
                ", mItem=" + mItem +
                ", mLocationItem=" + mLocationItem +
                ", mWeiboHiddenTextNum=" + mWeiboHiddenTextNum +
                ", replyContent='" + replyContent + '\'' +
                ", replyIdForDraft='" + replyIdForDraft + '\'' +
                ", sendRequestID='" + sendRequestID + '\'' +
                ", shareType='" + shareType + '\'' +
                ", specialID='" + specialID + '\'' +
                ", tranQQweiboStr='" + tranQQweiboStr + '\'' +
                ", vid='" + vid + '\'' +
                ", which=" + which +
                ", sinaNews_accesstoken='" + sinaNews_accesstoken + '\'' +
                ", shareInfo2wx='" + shareInfo2wx + '\'' +
                ", isSlideShow=" + isSlideShow +
                ", isRoseDetail=" + isRoseDetail +
                ", upVideoState=" + upVideoState +
                ", upTaskKey='" + upTaskKey + '\'' +
                ", sourceVideoPath='" + sourceVideoPath + '\'' +
                ", cropStr='" + cropStr + '\'' +
                ", videoSeconds=" + videoSeconds +
                ", attachedLocalVideoPath='" + attachedLocalVideoPath + '\'' +
                ", hadAttachedVideo=" + hadAttachedVideo +
                ", videoImgFile='" + videoImgFile + '\'' +
                ", upVid='" + upVid + '\'' +
                ", reply_id='" + reply_id + '\'' +
                ", isUpdate=" + isUpdate +
                ", mAnswerDetailId='" + mAnswerDetailId + '\'' +
                '}';
    }
}
