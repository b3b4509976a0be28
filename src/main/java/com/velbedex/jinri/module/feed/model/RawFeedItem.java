/*
 * One timeline entry that joins article data (content, counts, praise users, hot comments, link,
 * share info) with the poster's user info, a feed id, a cell style type and rank data. The nested
 * objects are themselves Parcelable, so writeToParcel nests their writes, and the Parcel
 * constructor rebuilds each one through its class loader or CREATOR. The Parcel order differs from
 * the field declaration order, and only the two methods have to agree with each other.
 */
package com.velbedex.jinri.module.feed.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;

import java.io.Serializable;
import java.util.List;

public class RawFeedItem implements Parcelable, Serializable {

    private static final long serialVersionUID = 2855526412145870012L;

    /**
     * 时间轴中每个item由两部分组成，即 用户信息部分和文章信息部分
     */
    // ------------------------ 文章信息部分---------------------
    /**
     * 文章内容
     */
    public RawFeedContent feedContent;
    /**
     * 赞
     */
    public String praiseCount;
    /**
     * 评论
     */
    public String comment_count;
    /**
     * 文章类型
     */
    public String articleType;
    /**
     * 是否已经赞过
     */
    public boolean hasPraised;
    /**
     * 点赞用户信息列表
     */
    public List<RawUserInfo> praise_list;
    /**
     * 热门评论列表
     */
    public List<CommentItem> hot_comments;
    /**
     * 跳往软文地址
     */
    public String article_url;
    public ShareInfo share_info;

    // ----------------------- 用户信息部分------------------------
    /**
     * 用户信息
     */
    public RawUserInfo user_info;
    /**
     * feed id
     */
    public String feedId;

    /**
     * 区分不同样式cell类型
     */
    public int mCellType;

    /**
     * 舆情相关数据
     */
    public RawFeedRankData mRankData;

    public RawFeedItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here starts with feedId, then content and user info, and it must match the
     * constructor read by read. A mismatch shifts every later value, and a parcelable read could
     * then fail or pick up the wrong type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.feedId);
        // writeParcelable also stores the class name and accepts null, which readParcelable
        // returns as null.
        dest.writeParcelable(this.feedContent, flags);
        dest.writeParcelable(this.user_info, flags);
        dest.writeString(this.praiseCount);
        dest.writeString(this.comment_count);
        dest.writeString(this.articleType);
        // Parcel has no boolean write in this form, so true becomes 1 and false becomes 0. The
        // read side treats any non-zero byte as true.
        dest.writeByte(this.hasPraised ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.hot_comments);
        dest.writeParcelable(this.share_info, flags);
        dest.writeInt(this.mCellType);
        dest.writeTypedList(this.praise_list);
        dest.writeString(this.article_url);
        dest.writeParcelable(this.mRankData, flags);
    }

    /**
     * Every read mirrors the write order above, with each nested object resolved through its own
     * class loader or CREATOR.
     */
    protected RawFeedItem(Parcel in) {
        this.feedId = in.readString();
        this.feedContent = in.readParcelable(RawFeedContent.class.getClassLoader());
        this.user_info = in.readParcelable(RawUserInfo.class.getClassLoader());
        this.praiseCount = in.readString();
        this.comment_count = in.readString();
        this.articleType = in.readString();
        this.hasPraised = in.readByte() != 0;
        // The hot comments are rebuilt through CommentItem.CREATOR, so CommentItem has to stay
        // Parcelable for this to compile.
        this.hot_comments = in.createTypedArrayList(CommentItem.CREATOR);
        this.share_info = in.readParcelable(ShareInfo.class.getClassLoader());
        this.mCellType = in.readInt();
        this.praise_list = in.createTypedArrayList(RawUserInfo.CREATOR);
        this.article_url = in.readString();
        this.mRankData = in.readParcelable(RawFeedRankData.class.getClassLoader());
    }

    public static final Creator<RawFeedItem> CREATOR = new Creator<RawFeedItem>() {
        @Override
        public RawFeedItem createFromParcel(Parcel source) {
            return new RawFeedItem(source);
        }

        @Override
        public RawFeedItem[] newArray(int size) {
            return new RawFeedItem[size];
        }
    };
}
