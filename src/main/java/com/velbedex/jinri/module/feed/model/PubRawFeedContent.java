/*
 * A Parcelable and Serializable model for a published feed item. Unlike RawFeedContent, it adds an
 * author and keeps the body as a single string rather than a list of media. Parcel transfer writes
 * the nine string fields in a fixed order, and the protected constructor reads them back in that
 * same order.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PubRawFeedContent implements Parcelable, Serializable {
    /**
     * This value equals RawFeedContent's, but Java serialization also checks the class name, so
     * the two classes don't interfere.
     */
    private static final long serialVersionUID = 5091899127252866962L;

    /**
     * 最高：1
     */
    public static final int HOT_LEVEL_1 = 1;
    /**
     * 中：2
     */
    public static final int HOT_LEVEL_2 = 2;
    /**
     * 普通：3
     */
    public static final int HOT_LEVEL_3 = 3;

    /**
     * 作者
     */
    public String author;
    /**
     * 标题
     */
    public String title;
    /**
     * 发布时间戳
     */
    public String pub_time;
    /**
     * 热度(1,2,3) 1 为最热
     */
    public String hot;
    /**
     * 摘要
     */
    public String prescription;
    /**
     * 标签
     */
    public String tag;
    /**
     * cid
     */
    public String cid;
    /**
     * 发布者用户id
     */
    public String pub_uid;
    /**
     * 图文内容
     */
    public String content;

    public PubRawFeedContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor one for one, because Parcel
     * has no field names. Swapping two lines here without swapping them there would put, for
     * example, the title into author. Null strings are allowed and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.author);
        dest.writeString(this.title);
        dest.writeString(this.pub_time);
        dest.writeString(this.hot);
        dest.writeString(this.prescription);
        dest.writeString(this.tag);
        dest.writeString(this.cid);
        dest.writeString(this.pub_uid);
        // content is parcelled as one plain string, not as a typed list like in RawFeedContent.
        dest.writeString(this.content);
    }

    protected PubRawFeedContent(Parcel in) {
        this.author = in.readString();
        this.title = in.readString();
        this.pub_time = in.readString();
        this.hot = in.readString();
        this.prescription = in.readString();
        this.tag = in.readString();
        this.cid = in.readString();
        this.pub_uid = in.readString();
        this.content = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PubRawFeedContent> CREATOR = new Creator<PubRawFeedContent>() {
        @Override
        public PubRawFeedContent createFromParcel(Parcel source) {
            return new PubRawFeedContent(source);
        }

        @Override
        public PubRawFeedContent[] newArray(int size) {
            return new PubRawFeedContent[size];
        }
    };
}
