/*
 * Article made of text plus local pictures, tracking which pictures already have an upload result
 * in mPicUrlMap, keyed by local path. checkPathsAndUrlsDiff first drops results whose path is no
 * longer in the list, and getUnCompletePics then returns the paths that still lack a result.
 * Parceling appends its own fields after the base fields, and the Parcel constructor reads them
 * back in the same order.
 */
package com.velbedex.jinri.module.pubarticle.pojo;

import android.os.Parcel;

import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.pojo.LocationItem;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.utils.CollectionUtils;
import com.velbedex.jinri.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文本+图片发布
 */

public class TextPicArticle extends PubArticleItem {


    /**
     * cid is not written to the Parcel, so a copy rebuilt from one gets the empty string back.
     */
    public String cid = "";


    public String mText = "";


    public HashMap<String, UploadPicUrl> mPicUrlMap;

    public List<String> mPicLocalPaths;

    public LocationItem mLocationItem;



    public TextPicArticle() {
        super();
        mPicUrlMap = new HashMap<>();
        mPicLocalPaths = new ArrayList<>();
        // The owner is the user logged in at creation time; the Parcel constructor reads the
        // stored uin instead.
        mUin = UserInfoHolder.getInstance().getUin();
    }

    public TextPicArticle(String text, List<String> localPaths) {
        this();
        mText = text;
        // The given list replaces the empty one; getUnCompletePics needs it to be non-null, while
        // checkPathsAndUrlsDiff just returns on null.
        mPicLocalPaths = localPaths;
    }


    public void checkPathsAndUrlsDiff() {

        if (mPicLocalPaths == null || mPicUrlMap == null) {
            return;
        }
        if (mPicLocalPaths.isEmpty()) {
            mPicUrlMap.clear();
        } else {
            // Example: paths [a, b] with results stored for a and c give a new map holding only a,
            // so results for removed pictures are discarded.
            HashMap<String, UploadPicUrl> urlMap = new HashMap<>();
            for (String path : mPicLocalPaths) {
                UploadPicUrl picUrl = mPicUrlMap.get(path);
                if (picUrl != null) {
                    urlMap.put(path, picUrl);
                }
            }
            mPicUrlMap = urlMap;
        }
    }


    public List<String> getUnCompletePics() {
        List<String> pics = new ArrayList<>();
        for (String path : mPicLocalPaths) {
            // A path counts as complete once any entry exists under it, even one whose value is
            // null.
            if (!mPicUrlMap.containsKey(path)) {
                pics.add(path);
            }
        }
        return pics;
    }


    /**
     * True for a null or empty list. Otherwise true only when FileUtils.isInvalidPath holds for
     * no path.
     */
    @Override
    public boolean checkValid() {

        if (!CollectionUtils.isEmpty(mPicLocalPaths)) {
            for (String path : mPicLocalPaths) {
                if (FileUtils.isInvalidPath(path)) {
                    return false;
                }
            }
        }

        return true;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mText);
        dest.writeSerializable(this.mPicUrlMap);
        dest.writeStringList(this.mPicLocalPaths);
        dest.writeParcelable(this.mLocationItem, flags);
    }

    protected TextPicArticle(Parcel in) {
        super(in);
        this.mText = in.readString();
        // Reading mirrors writeToParcel: text, map, path list, then location.
        this.mPicUrlMap = (HashMap<String, UploadPicUrl>) in.readSerializable();
        this.mPicLocalPaths = in.createStringArrayList();
        this.mLocationItem = in.readParcelable(LocationItem.class.getClassLoader());
    }

    public static final Creator<TextPicArticle> CREATOR = new Creator<TextPicArticle>() {
        @Override
        public TextPicArticle createFromParcel(Parcel source) {
            return new TextPicArticle(source);
        }

        @Override
        public TextPicArticle[] newArray(int size) {
            return new TextPicArticle[size];
        }
    };

    @Override
    public String toString() {
        return "TextPicWeibo{" +
                "mText='" + mText + '\'' +
                '}';
    }
}
