/*
 * Builds share data for a feed entry and loads it into a ShareManager. buildShareItem copies the
 * fields of a ShareInfo into a new Item. shareFeed first collects one list of image URLs: the
 * share image comes first, then one image for each picture, gif or video block in the feed's rich
 * content. It gives the same array to both image setters, then calls setParams, and finally sets
 * the delete-icon flag.
 */
package com.velbedex.jinri.module.feed;

import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.ShareInfo;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.ShareManager;

import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /**
     * Returns null when shareInfo is null, so callers must check the result before passing it to
     * shareFeed.
     */
    public static Item buildShareItem(ShareInfo shareInfo){
        Item shareItem = null;
        if(shareInfo != null){
            shareItem = new Item();
            shareItem.setUrl(shareInfo.link);
            shareItem.setShareContent(shareInfo.desc);
            shareItem.setTitle(shareInfo.title);
            shareItem.setShareImg(shareInfo.imgurl);
        }
        return shareItem;
    }

    public static void shareFeed(ShareManager shareManager,RawFeedItem feedItem,Item shareInfo,String channelId){
        shareFeed(shareManager,feedItem,shareInfo,channelId,false);
    }

    public static void shareFeed(ShareManager shareManager,RawFeedItem feedItem,Item shareInfo,String channelId,boolean needShowDeleteIcon){

        // shareInfo must be non-null. Its image always sits at index 0, even when that image is
        // null. For example, a share image plus one picture and one video gives three URLs.
        List<String> shareImgUrls = new ArrayList<>();
        shareImgUrls.add(shareInfo.getShareImg());
        if (feedItem != null && feedItem.feedContent != null && feedItem.feedContent.content != null && feedItem.feedContent.content.size() > 0) {
            for (RawRichMedia richMedia : feedItem.feedContent.content) {
                // Blocks of any other type add no image.
                if ("picture".equals(richMedia.type)) {
                    shareImgUrls.add(richMedia.file);
                }
                else if ("gif".equals(richMedia.type)) {
                    shareImgUrls.add(richMedia.gifHeadImg);

                } else if ("video".equals(richMedia.type)) {
                    shareImgUrls.add(richMedia.head_img);
                }
            }
        }
        String[] imgs = new String[shareImgUrls.size()];
        shareImgUrls.toArray(imgs);

        shareManager.setImageWeiBoQZoneUrls(imgs);
        shareManager.setImageWeiXinQQUrls(imgs);
        shareManager.setParams(null, feedItem, shareInfo, channelId);
        // Written after setParams, so the flag lands on whatever mShareData holds once the
        // parameters are set.
        shareManager.mShareData.needShowDeleteIcon = needShowDeleteIcon;
    }
}
