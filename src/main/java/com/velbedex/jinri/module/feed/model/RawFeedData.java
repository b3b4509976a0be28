/*
 * Holds the platform's raw reply to a feed request: a return code, an error message and the list
 * of timeline items. RET_OK marks the success code. The object can cross a Parcel with the two
 * strings first and then the typed item list.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 平台返回数据
 */
public class RawFeedData implements Parcelable, Serializable {

    private static final long serialVersionUID = -1036374822727800281L;

    /**
     * ret is a String, so a check should use RET_OK.equals(ret), which also gives false instead of
     * throwing when ret is null.
     */
    public static final String RET_OK = "0";

    /**
     * 错误码
     */
    public String ret;
    /**
     * 错误信息
     */
    public String errmsg;
    /**
     * 时间轴
     */
    public List<RawFeedItem> feedTimeLine;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The strings must be written before the list, matching the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ret);
        dest.writeString(this.errmsg);
        dest.writeTypedList(this.feedTimeLine);
    }

    public RawFeedData() {
    }

    protected RawFeedData(Parcel in) {
        this.ret = in.readString();
        this.errmsg = in.readString();
        // A null feedTimeLine that was written out comes back as null, so callers still need a
        // null check.
        this.feedTimeLine = in.createTypedArrayList(RawFeedItem.CREATOR);
    }

    public static final Creator<RawFeedData> CREATOR = new Creator<RawFeedData>() {
        @Override
        public RawFeedData createFromParcel(Parcel source) {
            return new RawFeedData(source);
        }

        @Override
        public RawFeedData[] newArray(int size) {
            return new RawFeedData[size];
        }
    };
}
