/*
 * Describes one media block inside an article: the file address, type, timing, size, cover images,
 * GIF marker, source and an optional nested org_data copy. It also holds display values such as
 * the pixel size, the formatted time and a flag. Every field, nested copy included, travels
 * through a Parcel in the same order in both directions.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RawRichMedia implements Parcelable, Serializable {
    private static final long serialVersionUID = 2116024643183606749L;

    /**
     * These are the string values expected in type. Compare them with equals, for example
     * TYPE_VIDEO.equals(type), which stays false when type is null.
     */
    public static final String TYPE_PICTURE = "picture";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_GIF = "gif";
    /**
     * This is compared against the string isGif field, not against type or flag.
     */
    public static final String IS_GIF = "1";

    /**
     * These are values for the int flag field: 2 for GIF and 1 for a long image.
     */
    public static final int FLAG_GIF = 2;
    public static final int FLAG_LONG_IMG = 1;

    /**
     * 图片或者视频地址
     */
    public String file;
    /**
     * 资源类型
     */
    public String type;
    /**
     * 视频 / 音频播放时长
     */
    public String time;
    /**
     * 总时长
     */
    public String duration;
    /**
     * 资源宽度
     */
    public String width;
    /**
     * 资源高度
     */
    public String height;
    /**
     * 视频封面图
     */
    public String head_img;
    /**
     * 图片是否是gif || 视频是否是gif视频
     */
    public String isGif;
    /**
     * gif 封面图
     */
    public String gifHeadImg;
    /**
     * 视频来源
     */
    public String from;
    /**
     * 视频来源域名
     */
    public String domain;
    /**
     * 原始未处理过的数据
     */
    public RawRichMedia org_data;

    /**
     * 展示宽度 高度
     */
    public int showWidth;
    /**
     * The show sizes are ints, separate from the raw width and height strings, and are parcelled
     * as ints.
     */
    public int showHeight;

    /**
     * 展示时长（分秒）
     */
    public String showTime;

    /**
     * 标签 包括图片是否是长图，是否是gif图等
     */
    public int flag;

    public RawRichMedia() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is eleven strings, org_data, showWidth, showHeight, showTime and then flag. The
     * constructor must read them back in that exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.file);
        dest.writeString(this.type);
        dest.writeString(this.time);
        dest.writeString(this.duration);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.head_img);
        dest.writeString(this.isGif);
        dest.writeString(this.gifHeadImg);
        dest.writeString(this.from);
        dest.writeString(this.domain);
        // org_data is the same type, so this call recurses into its own writeToParcel. A null
        // org_data ends the chain, and a longer chain of nested copies adds one more level for
        // each.
        dest.writeParcelable(this.org_data, flags);
        dest.writeInt(this.showWidth);
        dest.writeInt(this.showHeight);
        dest.writeString(this.showTime);
        dest.writeInt(this.flag);
    }

    protected RawRichMedia(Parcel in) {
        this.file = in.readString();
        this.type = in.readString();
        this.time = in.readString();
        this.duration = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.head_img = in.readString();
        this.isGif = in.readString();
        this.gifHeadImg = in.readString();
        this.from = in.readString();
        this.domain = in.readString();
        // The nested copy is read back with this class's own loader, and a null that was written
        // comes back as null.
        this.org_data = in.readParcelable(RawRichMedia.class.getClassLoader());
        this.showWidth = in.readInt();
        this.showHeight = in.readInt();
        this.showTime = in.readString();
        this.flag = in.readInt();
    }

    public static final Creator<RawRichMedia> CREATOR = new Creator<RawRichMedia>() {
        @Override
        public RawRichMedia createFromParcel(Parcel source) {
            return new RawRichMedia(source);
        }

        @Override
        public RawRichMedia[] newArray(int size) {
            return new RawRichMedia[size];
        }
    };
}
