/*
 * Supplies the text, the image URL and the image bytes that WeiboMessageBuilder puts into a Weibo
 * message, reading from ShareData fields or from the local image cache.
 */
package com.velbedex.jinri.module.share.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;

/**
 * 构建微信、微博的消息第三方助手类
 */
public class ShareContentHelper {

    /**
     * 获取分享文字
     */
    public static String getShareText(Item feedItem, ShareData shareData) {
        return getWeiboDesc(feedItem, shareData);
    }

    public static String getWeiboDesc(Item feedItem, ShareData shareData) {
        // Any null link in shareData.mFeedItem.share_info yields an empty string rather than null.
        if (shareData != null && shareData.mFeedItem != null
                && shareData.mFeedItem.share_info != null) {
            return shareData.mFeedItem.share_info.wb_desc;
        } else {
            return "";
        }
    }

    /**
     * 获取第一个非空的图片url
     */
    public static String getFirstImageUrl(Item feedItem, ShareData shareData) {
        // Scans in order and skips null or whitespace-only entries; for example {null, "  ",
        // "a.jpg"} returns "a.jpg", and "" is returned when none qualify.
        String[] imgs = shareData.imageWeiXinQQUrls;
        if (imgs != null && imgs.length > 0) {
            for (int i = 0; i < imgs.length; i++) {
                if (imgs[i] != null && imgs[i].trim().length() > 0) {
                    return imgs[i];
                }
            }
        }
        return "";
    }

    /**
     * 从本地缓存读取图片数据（不能在主线程运行）
     *
     * @param imageUrl         图片url
     * @param defaultImageId   读取不成功时返回的默认图，不大于0则返回为空.
     * @param maxSizeThreshold 要求的图片大小，太大返回默认图.
     */
    public static byte[] loadImageBytes(String imageUrl, int defaultImageId, long maxSizeThreshold) {
        // Guards the blocking file read below; callers such as WeiboMessageBuilder must run on a
        // background thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("getImageBytes()方法不能运行在主线程!");
        }

        // The URL is mapped to its Fresco cache file, so only images already cached locally can be
        // read.
        String imageFile = ImageFiles.getFrescoPath(imageUrl);
        byte[] result = FileUtils.readFileBytes(new File(imageFile));
        // With a 2097152-byte limit, a 3 MB file or an unreadable one falls back. A defaultImageId
        // of 0 gives null, while a positive id decodes that resource, whose bytes are not checked
        // against the limit.
        if (result == null || result.length > maxSizeThreshold) {
            if (defaultImageId <= 0) {
                result = null;
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(Application.getInstance().getResources(),
                        defaultImageId);
                result = DisplayUtils.bitmapToBytes(bitmap);
            }
        }
        return result;
    }

}
