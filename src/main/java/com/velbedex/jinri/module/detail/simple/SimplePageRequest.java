/*
 * Carries the parameters of one simple detail page: channel, item, refresh flag, plus reply and
 * comment context. It can travel as a Parcelable or as a Serializable. The parcel form writes and
 * reads only channelId and item, in the same order.
 */
package com.velbedex.jinri.module.detail.simple;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

import java.io.Serializable;

public class SimplePageRequest implements Parcelable,Serializable {

	private static final long serialVersionUID = 2657082079789092241L;
	public String channelId;
    public RawFeedItem item;
    /**
     * The default is true, and the initializer also runs in the Parcel constructor. A parceled
     * copy therefore always has refresh true.
     */
    public boolean refresh = true;
    public String userId;

    public int pageType;

    public String replyId;

    public CommentItem commentItem;
    public boolean isReplyList;

    public SimplePageRequest() {
    }

    /**
     * Reads the two fields in the order writeToParcel writes them. Every other field keeps its
     * default.
     */
    protected SimplePageRequest(Parcel in) {
        channelId = in.readString();
        item = in.readParcelable(RawFeedItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeParcelable(item, flags);
    }

    public static final Creator<SimplePageRequest> CREATOR = new Creator<SimplePageRequest>() {
        @Override
        public SimplePageRequest createFromParcel(Parcel source) {
            return new SimplePageRequest(source);
        }

        @Override
        public SimplePageRequest[] newArray(int size) {
            return new SimplePageRequest[size];
        }
    };
}
