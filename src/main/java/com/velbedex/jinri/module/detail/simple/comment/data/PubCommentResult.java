/*
 * Result of publishing a comment: the server status code, error message and new reply id,
 * transferable through both Parcel and Java serialization. Success means ret equals "0", so a null
 * ret counts as failure.
 */
package com.velbedex.jinri.module.detail.simple.comment.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PubCommentResult implements Parcelable, Serializable {
    private static final long serialVersionUID = 3090317518953155543L;
    public String ret;
    public String errmsg;
    public String rid;

    public boolean isSuccess() {
        return "0".equals(ret);
    }

    public PubCommentResult() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in the order ret, errmsg, rid and must be read back in that same order by
     * the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ret);
        dest.writeString(this.errmsg);
        dest.writeString(this.rid);
    }

    protected PubCommentResult(Parcel in) {
        this.ret = in.readString();
        this.errmsg = in.readString();
        this.rid = in.readString();
    }

    /**
     * The creator delegates to createItem and createArray, which build a result from a parcel and
     * an empty array of the given size.
     */
    public static final Creator<PubCommentResult> CREATOR = new Creator<PubCommentResult>() {
        public PubCommentResult createFromParcel(Parcel source) {
            return createItem(source);
        }

        @Override
        public PubCommentResult[] newArray(int size) {
            return createArray(size);
        }

        public PubCommentResult createItem(Parcel source) {
            return new PubCommentResult(source);
        }

        public PubCommentResult[] createArray(int size) {
            return new PubCommentResult[size];
        }
    };
}
