/*
 * Holds a publisher's profile strings (nickname, icon, desc, intro, quin, videonum), which can
 * move as an Android Parcel or by Java serialization. The Parcel constructor and writeToParcel
 * must keep the same field order. Only the nickname and videonum getters pass values through
 * StringUtils helpers; icon, quin and desc come back as stored, and intro has no accessor.
 */
package com.velbedex.jinri.module.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class Publisher implements Parcelable,Serializable {

    private static final long serialVersionUID = -7411685433141707209L;


    public Publisher() {
    }

    /**
     * Reads in the order writeToParcel writes: nickname, icon, desc, intro, quin, videonum.
     * Changing one side alone shifts every later value.
     */
    protected Publisher(Parcel in) {
        this.nickname = in.readString();
        this.icon = in.readString();
        this.desc = in.readString();
        this.intro = in.readString();
        this.quin = in.readString();
        this.videonum = in.readString();
    }

    /**
     * Android rebuilds instances through CREATOR; the typed helpers do the work and the overrides
     * forward to them.
     */
    public static final Creator<Publisher> CREATOR = new Creator() {
        public Publisher createPublisher(Parcel parcel) {
            return new Publisher(parcel);
        }

        public Publisher[] createPublisherArray(int size) {
            return new Publisher[size];
        }

        @Override
        public Object createFromParcel(Parcel in) {
            return this.createPublisher(in);
        }

        @Override
        public Object[] newArray(int size) {
            return this.createPublisherArray(size);
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.icon);
        dest.writeString(this.desc);
        dest.writeString(this.intro);
        dest.writeString(this.quin);
        dest.writeString(this.videonum);
    }

    /**
     * The fields are declared after the Parcel code. Declaration order does not matter here; only
     * the read and write order does.
     */
    public String nickname;

    public String icon;

    public String desc;

    public String intro;

    public String quin;

    public String videonum;

    public String getNickname() {
        return StringUtils.nullToEmpty(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQuin() {
        return quin;
    }

    public void setQuin(String quin) {
        this.quin = quin;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideonum() {
        // Uses StringUtils.nullToZero, unlike getNickname's nullToEmpty.
        return StringUtils.nullToZero(videonum);
    }

    public void setVideonum(String videonum) {
        this.videonum = videonum;
    }
}
