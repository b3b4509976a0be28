/*
 * Comment body model that can be passed between Android components as a Parcelable and also goes
 * through Java serialization. Fields go into the parcel in one fixed order and the protected
 * constructor reads them back in that same order, so the two must change together; replyText is
 * never parcelled, so it is null after unparcelling.
 */
package com.velbedex.jinri.module.detail.simple.comment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.module.feed.model.RawRichMedia;

import java.io.Serializable;
import java.util.List;

public class CommentContent implements Parcelable, Serializable {
    private static final long serialVersionUID = -1037064161187165413L;
    public static final Parcelable.Creator<CommentContent> CREATOR = new Parcelable.Creator<CommentContent>() {
        @Override
        public CommentContent createFromParcel(Parcel source) {
            return new CommentContent(source);
        }

        @Override
        public CommentContent[] newArray(int size) {
            return new CommentContent[size];
        }
    };
    public String  parent_id;
    public List<RawRichMedia> content;
    public String  hot;
    public String  text;
    public String pub_time;
    public String uid;

    // not written to the parcel
    public CharSequence replyText;

    public CommentContent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (parent_id, pub_time, hot, text, content, uid) differs from the
        // declaration order, and the Parcel constructor must read in exactly this sequence.
        dest.writeString(this.parent_id);
        dest.writeString(this.pub_time);
        dest.writeString(this.hot);
        dest.writeString(this.text);
        dest.writeTypedList(this.content);
        dest.writeString(this.uid);
    }

    protected CommentContent(Parcel in) {
        this.parent_id = in.readString();
        this.pub_time = in.readString();
        this.hot = in.readString();
        this.text = in.readString();
        // Rebuilds the rich-media list through RawRichMedia.CREATOR, which matches writeTypedList
        // in writeToParcel.
        this.content = in.createTypedArrayList(RawRichMedia.CREATOR);
        this.uid = in.readString();
    }
}
