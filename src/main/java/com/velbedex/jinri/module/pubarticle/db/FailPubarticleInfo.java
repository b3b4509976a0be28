/*
 * Holds failed article drafts in two maps, text/picture articles and video articles, each keyed by
 * the item's uin string. PubArticleDbManager turns the whole object into JSON and reads it back,
 * so each change is made on a freshly loaded copy and then written out. putWeiboItem and
 * removeWeiboItem pick the map by the item's runtime type, and every keyed method ignores a null
 * or empty uin.
 */
package com.velbedex.jinri.module.pubarticle.db;

import android.text.TextUtils;

import com.velbedex.jinri.module.pubarticle.pojo.PubArticleItem;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 发送微博失败的信息类
 */
public class FailPubarticleInfo implements Serializable {
    private static final long serialVersionUID = 5993260300236008439L;

    /**
     * Each map holds at most one article per uin, because a later put under the same uin replaces
     * the earlier article.
     */
    public HashMap<String, TextPicArticle> mTextMap = new HashMap<>();
    public HashMap<String, VideoArticle> mVideoMap = new HashMap<>();


    public FailPubarticleInfo() {
        super();
    }

    /**
     * Checks for null as well as empty, so an instance whose map field was left null when read
     * from JSON reports false instead of throwing.
     */
    public boolean hasFailTextWeibo() {
        return mTextMap != null && !mTextMap.isEmpty();
    }

    public boolean hasFailVideoWeibo() {
        return mVideoMap != null && !mVideoMap.isEmpty();
    }

    /**
     * A null or empty uin returns null without a map lookup; a uin with nothing stored also gives
     * null.
     */
    public TextPicArticle getTextPicWeibo(String uin) {
        return TextUtils.isEmpty(uin) ? null : mTextMap.get(uin);
    }

    public VideoArticle getVideoWeibo(String uin) {
        return TextUtils.isEmpty(uin) ? null : mVideoMap.get(uin);
    }

    /**
     * A null or empty uin is dropped silently; a null article under a valid uin is stored as a
     * null value.
     */
    public void putTextPicWeibo(String uin, TextPicArticle article) {
        if (!TextUtils.isEmpty(uin)) {
            mTextMap.put(uin, article);
        }
    }

    public void putVideoWeibo(String uin, VideoArticle article) {
        if (!TextUtils.isEmpty(uin)) {
            mVideoMap.put(uin, article);
        }
    }

    /**
     * Removes by uin alone and returns the article that was stored, or null when the uin is empty
     * or absent.
     */
    public TextPicArticle removeTextPicWeibo(String uin, TextPicArticle article) {
        return TextUtils.isEmpty(uin) ? null : mTextMap.remove(uin);
    }

    public VideoArticle removeVideoWeibo(String uin, VideoArticle article) {
        return TextUtils.isEmpty(uin) ? null : mVideoMap.remove(uin);
    }

    /**
     * Other PubArticleItem subtypes and null are ignored; for example, a VideoArticle with uin "a"
     * lands in mVideoMap under "a".
     */
    public void putWeiboItem(PubArticleItem item) {
        if (null != item) {
            if (item instanceof TextPicArticle) {
                putTextPicWeibo(item.getUin(), (TextPicArticle)item);
            } else if (item instanceof VideoArticle) {
                putVideoWeibo(item.getUin(), (VideoArticle)item);
            }
        }
    }

    /**
     * For the two known types this returns the removed entry, which is null if none was stored;
     * other subtypes come back unchanged, and null input returns null.
     */
    public PubArticleItem removeWeiboItem(PubArticleItem item) {
        if (null != item) {
            if (item instanceof TextPicArticle) {
                return removeTextPicWeibo(item.getUin(), (TextPicArticle)item);
            } else if (item instanceof VideoArticle) {
                return removeVideoWeibo(item.getUin(), (VideoArticle)item);
            }
        }
        return item;
    }

    /**
     * Reports only the map sizes, or a marker when a map is null, and never the article contents.
     */
    @Override
    public String toString() {
        return "FailPubWeiboInfo{" +
                "mTextMap=" + (null != mTextMap ? mTextMap.size() : "textmap null") +
                ", mVideoMap=" + (null != mVideoMap ? mVideoMap.size() : "mVieoMap null") +
                '}';
    }
}
