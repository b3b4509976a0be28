/*
 * A Parcelable and Serializable model of an article's content. It holds the title, time, hotness,
 * summary, tag, ids and a list of RawRichMedia blocks. writeToParcel and the Parcel constructor
 * move the seven strings and then the media list in the same order, and the nested list is rebuilt
 * through RawRichMedia.CREATOR.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class RawFeedContent implements Parcelable, Serializable {

    /**
     * This has the same number as PubRawFeedContent, which is harmless because each class is
     * versioned on its own.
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
     * 标题
     */
    public String title;
    /**
     * 发布时间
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
     * 文章ID
     */
    public String cid;
    /**
     * 用户ID
     */
    public String pub_uid;
    /**
     * 图文内容
     */
    public List<RawRichMedia> content;

    public RawFeedContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor must mirror exactly. The
     * list goes last, so adding a field means editing both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.pub_time);
        dest.writeString(this.hot);
        dest.writeString(this.prescription);
        dest.writeString(this.tag);
        dest.writeString(this.cid);
        dest.writeString(this.pub_uid);
        // writeTypedList records a count and then each element. A null list is written as a
        // negative count, and createTypedArrayList turns that back into null rather than an empty
        // list.
        dest.writeTypedList(this.content);
    }

    protected RawFeedContent(Parcel in) {
        this.title = in.readString();
        this.pub_time = in.readString();
        this.hot = in.readString();
        this.prescription = in.readString();
        this.tag = in.readString();
        this.cid = in.readString();
        this.pub_uid = in.readString();
        // RawRichMedia.CREATOR rebuilds each element, keeping the list order.
        this.content = in.createTypedArrayList(RawRichMedia.CREATOR);
    }

    public static final Creator<RawFeedContent> CREATOR = new Creator<RawFeedContent>() {
        @Override
        public RawFeedContent createFromParcel(Parcel source) {
            return new RawFeedContent(source);
        }

        @Override
        public RawFeedContent[] newArray(int size) {
            return new RawFeedContent[size];
        }
    };
}
