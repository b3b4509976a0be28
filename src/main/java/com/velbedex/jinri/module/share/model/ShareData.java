package com.velbedex.jinri.module.share.model;

import android.graphics.Bitmap;

import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.pojo.Comment;
import com.velbedex.jinri.module.pojo.Item;

import java.io.Serializable;

/**
 * What one share sends: it travels in Intents to the share activities and is kept across a login
 * through ShareHelper.saveShareData.
 */
public class ShareData implements Serializable {

    private static final long serialVersionUID = 1L;

    public RawFeedItem mFeedItem;
    public Item newsItem;
    public Comment comment;
    public int doWhat;
    public String channelId, vid, imageUrl, doodleImagUrl, musicUrl, specialReportTitle, specialReportIntro, text,
            mSchemaFrom, mCallerVia;
    public String[] imageWeiXinQQUrls, imageWeiBoQZoneUrls;
    public boolean isGifForDoodleShare, needShowDeleteIcon;
    public transient Bitmap roseListCellBitmap;
}
