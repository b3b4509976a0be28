/*
 * Tracks one video's local path, vid, img, taskKey, an int upload state and an int percentage, and
 * can move as an Android Parcel or by Java serialization. Four int constants, 0 to 3, sit beside
 * upVideoState, but setUpVideoState stores any int without checking it against them. The String
 * getters pass values through StringUtils.nullToEmpty, while the fields keep what was set.
 */
package com.velbedex.jinri.module.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class UpVideoInCommInfo implements Parcelable,Serializable{

    private static final long serialVersionUID = -5870270236720749575L;
    /**
     * A new instance starts with upVideoState 0, which equals NOT_DECODE.
     */
    public static final int NOT_DECODE = 0;
    public static final int DECODE_FALSE = 1;
    public static final int DECODE_SUCCESS = 2;
    public static final int SEND_STATE = 3;
    /**
     * localVideoPath is public while the other fields are private, so it can also change without
     * going through setLocalVideoPath.
     */
    public String localVideoPath;
    private String vid;
    private String img;
    private String taskKey;
    private int upVideoState;
    private int upPercent;

    public UpVideoInCommInfo() {
    }

    /**
     * Reads four strings and then two ints, in the order writeToParcel writes them; the two
     * methods must change together.
     */
    public UpVideoInCommInfo(Parcel in) {
        this.localVideoPath = in.readString();
        this.vid = in.readString();
        this.img = in.readString();
        this.taskKey = in.readString();
        this.upVideoState = in.readInt();
        this.upPercent = in.readInt();
    }

    /**
     * Android rebuilds instances from a Parcel through CREATOR; the overrides forward to the typed
     * helpers.
     */
    public static final Creator<UpVideoInCommInfo> CREATOR = new Creator() {
        public UpVideoInCommInfo createUpVideoInCommInfo(Parcel parcel) {
            return new UpVideoInCommInfo(parcel);
        }

        public UpVideoInCommInfo[] createUpVideoInCommInfoArray(int size) {
            return new UpVideoInCommInfo[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return this.createUpVideoInCommInfo(in);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createUpVideoInCommInfoArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localVideoPath);
        dest.writeString(this.vid);
        dest.writeString(this.img);
        dest.writeString(this.taskKey);
        dest.writeInt(this.upVideoState);
        dest.writeInt(this.upPercent);
    }

    public String getVid() {
        return StringUtils.nullToEmpty(vid);
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getLocalVideoPath() {
        return StringUtils.nullToEmpty(localVideoPath);
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public String getImg() {
        return StringUtils.nullToEmpty(img);
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTaskKey() {
        return StringUtils.nullToEmpty(taskKey);
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public int getUpVideoState() {
        return upVideoState;
    }

    public void setUpVideoState(int upVideoState) {
        this.upVideoState = upVideoState;
    }

    public int getUpPercent() {
        return upPercent;
    }

    public void setUpPercent(int upPercent) {
        // No range check: any int, negative or above 100, is stored as given.
        this.upPercent = upPercent;
    }
}
