/*
 * Share data for a feed item: a link, title, type, image, description, text and images for Weibo,
 * and a mini-program share URL. All fields cross a Parcel in one fixed order, and the Weibo image
 * list is written as a string list.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class ShareInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = -5862320379664200258L;

    /**
     * 分享链接
     */
    public String link;
    public String title;
    public String type;
    /**
     * 分享图片地址
     */
    public String imgurl;
    /**
     * 分享文章简介
     */
    public String desc;
    /**
     * 微博分享文案
     */
    public String wb_desc;
    /**
     * 微博图片数组
     */
    public List<String> wb_imgs;

    /**
     * This is written last and read last, so any new field has to be inserted at the same spot in
     * both methods.
     */
    public String wx_miniShareUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.link);
        dest.writeString(this.title);
        dest.writeString(this.type);
        dest.writeString(this.imgurl);
        dest.writeString(this.desc);
        dest.writeString(this.wb_desc);
        // writeStringList stores a count and then the strings. A null list comes back from
        // createStringArrayList as null, not as empty.
        dest.writeStringList(this.wb_imgs);
        dest.writeString(this.wx_miniShareUrl);
    }

    public ShareInfo() {
    }

    /**
     * The reads follow the write order exactly: six strings, the image list, and then the
     * mini-program URL.
     */
    protected ShareInfo(Parcel in) {
        this.link = in.readString();
        this.title = in.readString();
        this.type = in.readString();
        this.imgurl = in.readString();
        this.desc = in.readString();
        this.wb_desc = in.readString();
        this.wb_imgs = in.createStringArrayList();
        this.wx_miniShareUrl = in.readString();
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel source) {
            return new ShareInfo(source);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}
