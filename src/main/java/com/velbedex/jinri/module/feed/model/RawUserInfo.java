/*
 * User info for a feed item or praise list. It holds a display type, nickname, avatar, sex,
 * description, user id and an extra nickname display text. The no-argument constructor fills
 * defaults, while the Parcel constructor and clone copy only the six string fields. nick2 never
 * crosses a Parcel and is not copied. toString renders the object as JSON through fastjson.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class RawUserInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = 7774573178174176431L;

    /**
     * 显示类型
     */
    public String showType;
    /**
     * 用户昵称
     */
    public String nick_name;
    /**
     * 用户头像
     */
    public String header;
    /**
     * 性别
     */
    public String sex;
    /**
     * 描述
     */
    public String desc;
    /**
     * 用户ID
     */
    public String userId;
    /**
     * 昵称显示文本
     */
    public CharSequence nick2;

    /**
     * Defaults to empty nickname and avatar and a sex of "2", so a newly built object doesn't hold
     * null in these three.
     */
    public RawUserInfo() {
        nick_name = "";
        header = "";
        sex = "2";
    }

    /**
     * This does not run the defaults above. Any null that was written stays null, and nick2 stays
     * null because it is never parcelled.
     */
    protected RawUserInfo(Parcel in) {
        this.showType = in.readString();
        this.nick_name = in.readString();
        this.header = in.readString();
        this.sex = in.readString();
        this.desc = in.readString();
        this.userId = in.readString();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so only a non-empty userId makes the
     * info available.
     */
    public boolean isAvailable() {
        return !TextUtils.isEmpty(userId);
    }

    /**
     * Builds a fresh object and copies the six string fields. nick2 is not copied, so the copy's
     * nick2 is null. A null argument throws NullPointerException on the first field read.
     */
    public static RawUserInfo clone(RawUserInfo userInfo) {
        RawUserInfo cloneInfo = new RawUserInfo();
        cloneInfo.userId = userInfo.userId;
        cloneInfo.showType = userInfo.showType;
        cloneInfo.nick_name = userInfo.nick_name;
        cloneInfo.header = userInfo.header;
        cloneInfo.sex = userInfo.sex;
        cloneInfo.desc = userInfo.desc;
        return cloneInfo;
    }

    /**
     * fastjson serializes the object's public fields, including nick2.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The six strings are written in the same order that the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.showType);
        dest.writeString(this.nick_name);
        dest.writeString(this.header);
        dest.writeString(this.sex);
        dest.writeString(this.desc);
        dest.writeString(this.userId);
    }

    public static final Creator<RawUserInfo> CREATOR = new Creator<RawUserInfo>() {
        @Override
        public RawUserInfo createFromParcel(Parcel source) {
            return new RawUserInfo(source);
        }

        @Override
        public RawUserInfo[] newArray(int size) {
            return new RawUserInfo[size];
        }
    };
}
