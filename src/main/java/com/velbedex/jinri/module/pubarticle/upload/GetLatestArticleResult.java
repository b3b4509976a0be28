/*
 * Holds a server reply made of a status code, an error message and a list of feed items, and it
 * can be passed between Android components as a Parcel or through Java serialization. A code of
 * zero counts as success. The Parcel constructor reads the fields in the same order that
 * writeToParcel writes them: an int, then a string, then a typed list. getNewslist never hands
 * back null.
 */
package com.velbedex.jinri.module.pubarticle.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.module.feed.model.RawFeedItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetLatestArticleResult implements Parcelable, Serializable {
    private static final long serialVersionUID = 4972298100256669097L;

    private int ret;
    private String errmsg;
    private List<RawFeedItem> newslist = new ArrayList<>();

    public boolean isSuccess() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<RawFeedItem> getNewslist() {
        // The field can become null through setNewslist(null) or when a null list comes back from
        // a Parcel, so it is replaced lazily and callers can iterate without a check.
        if (newslist == null) {
            newslist = new ArrayList<>();
        }
        return newslist;
    }

    public void setNewslist(List<RawFeedItem> newslist) {
        this.newslist = newslist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ret);
        dest.writeString(this.errmsg);
        dest.writeTypedList(this.newslist);
    }

    public GetLatestArticleResult() {
    }

    /**
     * The reads must follow the write order in writeToParcel exactly, because a Parcel has no
     * field names and a swapped read would misinterpret the bytes.
     */
    protected GetLatestArticleResult(Parcel in) {
        this.ret = in.readInt();
        this.errmsg = in.readString();
        this.newslist = in.createTypedArrayList(RawFeedItem.CREATOR);
    }

    @Override
    public String toString() {
        // Only the list size, or the word null, is printed, not the items themselves.
        return "GetLatestWeiboResult{" +
                "ret=" + ret +
                ", errmsg='" + errmsg + '\'' +
                ", newslist=" + (newslist != null ? newslist.size() : "null") +
                '}';
    }

    public static final Parcelable.Creator<GetLatestArticleResult> CREATOR = new Parcelable.Creator<GetLatestArticleResult>() {
        @Override
        public GetLatestArticleResult createFromParcel(Parcel source) {
            return new GetLatestArticleResult(source);
        }

        @Override
        public GetLatestArticleResult[] newArray(int size) {
            return new GetLatestArticleResult[size];
        }
    };
}
