/*
 * Article for publishing one video, carrying the original, compressed and upload file paths, the
 * cover thumbnail path, upload results for the video and the cover, and metadata such as title,
 * duration, source and location. getKey identifies the item by its original video path. Parceling
 * appends every field after the base fields in a fixed order that the Parcel constructor mirrors.
 */
package com.velbedex.jinri.module.pubarticle.pojo;

import android.os.Parcel;

import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.pojo.LocationItem;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.utils.FileUtils;

/**
 * 视频微博发布
 */

public class VideoArticle extends PubArticleItem {




    public String mTitle;


    public String mVideoLocalPath;


    public String mUploadVideoLocalPath;

    /**
     * 压缩后视频路径地址
     */

    public String mCompressVideoPath;
    /**
     * 视频封面地址
     */

    public String mThumbnailLocalPath;



    public String mVid;

    /**
     * 视频URL
     */

    public UploadPicUrl mVideoUrl;



    public String mDuration;



    public UploadPicUrl mThumbnailUploadPicUrl;


    public String mVideoFrom;



    public LocationItem mLocationItem;

    /**
     * 当前封面进度
     */
    public int mCurrentCoverProgress;


    public VideoArticle() {
        super();
        // The owner is the user logged in at creation; a copy built from a Parcel keeps the stored
        // uin.
        mUin = UserInfoHolder.getInstance().getUin();
    }

    /**
     * True when the original video path is not FileUtils.isInvalidPath. The compressed and
     * upload paths are not checked.
     */
    @Override
    public boolean checkValid() {
        return !FileUtils.isInvalidPath(mVideoLocalPath);
    }

    @Override
    public String getKey() {
        // Two items with the same original path share a key even when their uins differ; a null
        // path gives a null key.
        return mVideoLocalPath;
    }

    @Override
    public String toString() {
        return "VideoWeibo{" +
                "mTitle='" + mTitle + '\'' +
                ", mVideoLocalPath='" + mVideoLocalPath + '\'' +
                ", mCompressVideoPath='" + mCompressVideoPath + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mTitle);
        dest.writeString(this.mVid);
        // Upload results travel as Serializable, so UploadPicUrl must stay Serializable for this
        // write and the cast on read to work.
        dest.writeSerializable(this.mVideoUrl);
        dest.writeString(this.mDuration);
        dest.writeSerializable(this.mThumbnailUploadPicUrl);
        dest.writeString(this.mVideoLocalPath);
        dest.writeString(this.mCompressVideoPath);
        dest.writeString(this.mUploadVideoLocalPath);
        dest.writeString(this.mThumbnailLocalPath);
        dest.writeString(this.mVideoFrom);
        dest.writeParcelable(this.mLocationItem, flags);
        // The cover progress is written last and read last; any new field must go at the same
        // position in both methods.
        dest.writeInt(this.mCurrentCoverProgress);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, after super has read the base
     * fields.
     */
    protected VideoArticle(Parcel in) {
        super(in);
        this.mTitle = in.readString();
        this.mVid = in.readString();
        this.mVideoUrl = (UploadPicUrl) in.readSerializable();
        this.mDuration = in.readString();
        this.mThumbnailUploadPicUrl = (UploadPicUrl) in.readSerializable();
        this.mVideoLocalPath = in.readString();
        this.mCompressVideoPath = in.readString();
        this.mUploadVideoLocalPath = in.readString();
        this.mThumbnailLocalPath = in.readString();
        this.mVideoFrom = in.readString();
        this.mLocationItem = in.readParcelable(LocationItem.class.getClassLoader());
        this.mCurrentCoverProgress = in.readInt();
    }

    public static final Creator<VideoArticle> CREATOR = new Creator<VideoArticle>() {
        @Override
        public VideoArticle createFromParcel(Parcel source) {
            return new VideoArticle(source);
        }

        @Override
        public VideoArticle[] newArray(int size) {
            return new VideoArticle[size];
        }
    };
}
