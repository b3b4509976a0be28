/*
 * Base type for an article waiting to be published, holding the owner uin, publish time and a
 * flag, and writing them to a Parcel before the fields that subclasses append. Equality and
 * hashing use mUin only, so two items of the same class and uin compare equal whatever their other
 * fields hold.
 */
package com.velbedex.jinri.module.pubarticle.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PubArticleItem implements Parcelable,Serializable{

    private static final long serialVersionUID = 6800262388144866662L;

    public static final String TEXT_PIC_WEIBO = "0";
    public static final String VIDEO_WEIBO = "1";

    public long mPubTime;
    public String mUin;
    public boolean mLetMoveOn;

    public PubArticleItem() {
    }


    /**
     * A base item is never valid; each subclass supplies its own check of local files.
     */
    public boolean checkValid(){
        return false;
    }


    public String getUin(){
        return  mUin;
    }

    public String getKey(){
        return "";
    }


    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PubArticleItem that = (PubArticleItem) o;

        result = mUin != null ? mUin.equals(that.mUin) : that.mUin == null;

        return result;
    }

    @Override
    public int hashCode() {
        return mUin != null ? mUin.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mUin);
        dest.writeLong(this.mPubTime);
        // The flag is stored as one byte, 1 for true; the Parcel constructor must read the three
        // fields in this same order.
        dest.writeByte(this.mLetMoveOn ? (byte) 1 : (byte) 0);
    }

    protected PubArticleItem(Parcel in) {
        this.mUin = in.readString();
        this.mPubTime = in.readLong();
        this.mLetMoveOn = in.readByte() != 0;
    }
}
