/*
 * Models a news item with ids, titles, URLs, a summary, three thumbnail arrays and sharing text.
 * It can be passed between Android components as a Parcelable and is also Java-serializable.
 * Getters pass strings through StringUtils.nullToEmpty and arrays through nullToEmptyArray, while
 * the public fields stay directly writable. writeToParcel and the Item(Parcel) constructor must
 * visit the same fields in the same order. CREATOR routes unparcelling back through that
 * constructor.
 */
package com.velbedex.jinri.module.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class Item implements Parcelable, Serializable {

	private static final long serialVersionUID = -1464013030967148849L;

	public String id;

	public String chlid;
	
	public String title;

	public String[] thumbnails;

	public String[] thumbnails_qqnews;

	public String[] thumbnails_qqnews_photo;

	public String url;
	
	public String surl;
	
	public String short_url;
	
	public String commentid;
	
	public String showTitle;

	public String bstract;
	
	// 分享
	public String shareTitle;
	public String commentShareTitle;
	public String longTitle;
	public String shareContent;
	public String shareImg;
	public String shareUrl;
	
	/**
	 * The no-argument constructor leaves every field null, and Item(String) sets only id; callers
	 * fill the rest through setters or the public fields.
	 */
	public Item() {

	}
	
	public Item(String id) {
		this.id = id;
	}

	public String getId() {
		return StringUtils.nullToEmpty(id);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return StringUtils.nullToEmpty(title);
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getCommentid() {
		return StringUtils.nullToEmpty(commentid);
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getUrl() {
		return StringUtils.nullToEmpty(url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String[] getThumbnails() {
		return StringUtils.nullToEmptyArray(thumbnails);
	}

	public void setThumbnails(String[] thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String[] getThumbnails_qqnews() {
		return StringUtils.nullToEmptyArray(thumbnails_qqnews);
	}

	public void setThumbnails_qqnews(String[] thumbnails_qqnews) {
		this.thumbnails_qqnews = thumbnails_qqnews;
	}

	public String getBstract() {
		return StringUtils.nullToEmpty(bstract);
	}

	public void setBstract(String bstract) {
		this.bstract = bstract;
	}

	public String[] getThumbnails_qqnews_photo() {
		return StringUtils.nullToEmptyArray(thumbnails_qqnews_photo);
	}

	public void setThumbnails_qqnews_photo(String[] thumbnails_qqnews_photo) {
		this.thumbnails_qqnews_photo = thumbnails_qqnews_photo;
	}

	public String getChlid() {
		return StringUtils.nullToEmpty(chlid);
	}

	public void setChlid(String chlid) {
		this.chlid = chlid;
	}

	public String getShareTitle() {
		return StringUtils.nullToEmpty(shareTitle);
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	
	public String getLongTitle() {
		return StringUtils.nullToEmpty(longTitle);
	}

	public void setLongTitle(String longTitle) {
		this.longTitle = longTitle;
	}

	public String getShareContent() {
		return StringUtils.nullToEmpty(shareContent);
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareImg() {
		return StringUtils.nullToEmpty(shareImg);
	}

	public void setShareImg(String shareImg) {
		this.shareImg = shareImg;
	}

	public String getShareUrl() {
		return StringUtils.nullToEmpty(shareUrl);
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	/**
	 * Returns 0 because the parcel holds only strings and string arrays, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format, with the three string arrays placed among
		// the strings. writeStringArray records a length, or -1 for null, and createStringArray
		// reads that length back. Only these fourteen fields travel; longTitle, shareContent,
		// shareImg and shareUrl are not written.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(surl);
		dest.writeString(short_url);
		dest.writeString(commentid);
		dest.writeStringArray(thumbnails);
		dest.writeStringArray(thumbnails_qqnews);
		dest.writeString(bstract);
		dest.writeString(showTitle);
		dest.writeStringArray(thumbnails_qqnews_photo);
		dest.writeString(chlid);
		dest.writeString(shareTitle);
		dest.writeString(commentShareTitle);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel wrote them. Reordering a field, or adding
	 * one on only one side, shifts every later read. Fields that are not parcelled, such as
	 * longTitle and shareUrl, stay null after a round trip.
	 */
	public Item(Parcel in) {
		id = in.readString();
		title = in.readString();
		url = in.readString();
		surl = in.readString();
		short_url = in.readString();
		commentid = in.readString();
		thumbnails = in.createStringArray();
		thumbnails_qqnews = in.createStringArray();
		bstract = in.readString();
		showTitle = in.readString();
		thumbnails_qqnews_photo = in.createStringArray();
		chlid = in.readString();
		shareTitle = in.readString();
		commentShareTitle = in.readString();
	}
	
	/**
	 * Android finds this static CREATOR field by name and uses it to rebuild Item objects and Item
	 * arrays from a parcel.
	 */
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item> () {

		@Override
		public Item createFromParcel(Parcel source) {
			return createItem(source);
		}

		@Override
		public Item[] newArray(int size) {
			return createItemArray(size);
		}
		
		// Helpers behind createFromParcel and newArray. createItemArray returns an array of the
		// requested size whose slots are all null.
		public Item createItem(Parcel in) {
			return new Item(in);
		}

		public Item[] createItemArray(int size) {
			return new Item[size];
		}
		
	};

	
}
