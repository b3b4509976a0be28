/*
 * Comment entry model holding the author, parent author, content, praise state, counts and a
 * nested list of replies. It is passed between Android components as a Parcelable and is also
 * Serializable. writeToParcel and the protected Parcel constructor must agree field by field on
 * order and type. feedId is not parcelled, so it is null after unparcelling until it is set again.
 */
package com.velbedex.jinri.module.detail.simple.comment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.module.feed.model.RawUserInfo;

import java.io.Serializable;
import java.util.List;

public class CommentItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 5450985583535932338L;
    public static final Parcelable.Creator<CommentItem> CREATOR = new Parcelable.Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };
    public List<CommentItem> reply_list;
    public RawUserInfo user_info;
    public RawUserInfo parent_user_info;
    public String        replyId;
    public CommentContent content;
    public String praiseCount;
    public int    reply_count;
    public boolean hasPraised;
    public int     mCellType;
    /**
     * 帖子评论数
     */
    public int     commentCount;

    public String  replyTo;
    public String  parentid;
    // not written to the parcel
    public String  feedId;

    public CommentItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.replyId);
        dest.writeParcelable(this.content, flags);
        dest.writeParcelable(this.user_info, flags);
        dest.writeParcelable(this.parent_user_info, flags);
        dest.writeString(this.praiseCount);
        // The flag is written as one byte, 1 or 0, and read back with any non-zero value meaning
        // true.
        dest.writeByte(this.hasPraised ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reply_count);
        // Each reply is itself a CommentItem, so every nested reply is written through this same
        // method, to any depth.
        dest.writeTypedList(this.reply_list);
        dest.writeInt(this.mCellType);
        dest.writeInt(this.commentCount);
        dest.writeString(this.replyTo);
        dest.writeString(this.parentid);
    }

    protected CommentItem(Parcel in) {
        this.replyId = in.readString();
        // Each nested parcelable is rebuilt with its own class's loader, matching the
        // writeParcelable calls above.
        this.content = in.readParcelable(CommentContent.class.getClassLoader());
        this.user_info = in.readParcelable(RawUserInfo.class.getClassLoader());
        this.parent_user_info = in.readParcelable(RawUserInfo.class.getClassLoader());
        this.praiseCount = in.readString();
        this.hasPraised = in.readByte() != 0;
        this.reply_count = in.readInt();
        this.reply_list = in.createTypedArrayList(CommentItem.CREATOR);
        this.mCellType = in.readInt();
        this.commentCount = in.readInt();
        this.replyTo = in.readString();
        this.parentid = in.readString();
    }
}
