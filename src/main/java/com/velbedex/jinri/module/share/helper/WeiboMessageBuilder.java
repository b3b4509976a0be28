/*
 * Fills one WeiboMultiMessage per builder instance for the Weibo share task. The text path takes
 * the Weibo description and prefers a multi-image list built from cached files of
 * share_info.wb_imgs. Failing that, it falls back to a single image loaded from the first
 * non-empty WeiXin/QQ image URL. The image-only path reads the bytes of the local file named by
 * shareData.imageUrl. Call one with method and then getMessage; any part that cannot be built is
 * left null.
 */
package com.velbedex.jinri.module.share.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于构建微博的消息
 */
public class WeiboMessageBuilder {
    private WeiboMultiMessage message;

    public WeiboMessageBuilder() {
        this.message = new WeiboMultiMessage();
    }

    public WeiboMessageBuilder withTextAndImages(Item feedItem, ShareData shareData) {
        // Null only when feedItem is null; otherwise the text may be an empty string.
        message.textObject = buildTextObject(feedItem, shareData);

        MultiImageObject imageObject = buildMultiImageObject(shareData);
        // On this path only one of multiImageObject or imageObject is set, and the multi-image
        // list takes priority.
        if (imageObject != null) {
            message.multiImageObject = imageObject;
        } else {
            message.imageObject = buildImageObject(feedItem, shareData);
        }
        return this;
    }

    public WeiboMessageBuilder withImageOnly(Item feedItem, ShareData shareData) {
        message.imageObject = buildImageObjectFromUrl(feedItem, shareData);
        return this;
    }

    public WeiboMultiMessage getMessage() {
        return message;
    }

    private TextObject buildTextObject(Item feedItem, ShareData shareData) {
        if (feedItem == null) {
            return null;
        }

        TextObject textObject = new TextObject();
        textObject.text = ShareContentHelper.getShareText(feedItem, shareData);
        return textObject;
    }

    private MultiImageObject buildMultiImageObject(ShareData shareData) {
        if (shareData != null && shareData.mFeedItem != null
                && shareData.mFeedItem.share_info != null
                && shareData.mFeedItem.share_info.wb_imgs != null
                && shareData.mFeedItem.share_info.wb_imgs.size() > 0) {
            List<String> wbImgs = shareData.mFeedItem.share_info.wb_imgs;
            MultiImageObject multiImageObject = new MultiImageObject();
            ArrayList<Uri> uriList = new ArrayList<>();
            // Each wb_imgs entry becomes a file URI for its Fresco cache path; the file contents
            // are not read here.
            for (String fileName : wbImgs) {
                String imageCachePath = ImageFiles.getFrescoPath(fileName);
                File imageFile = new File(imageCachePath);
                Uri uri = Uri.fromFile(imageFile); // 构造图片本地路径
                uriList.add(uri);
            }
            multiImageObject.setImageList(uriList);
            return multiImageObject;
        }

        return null;
    }

    private ImageObject buildImageObject(Item feedItem, ShareData shareData) {
        if (feedItem == null) {
            return null;
        }

        String imageUrl = ShareContentHelper.getFirstImageUrl(feedItem, shareData);
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        ImageObject imageObject = new ImageObject();
        // Default id 0 means no fallback image, and 2 * 1024 * 1024 = 2097152 bytes; a larger or
        // unreadable cached file yields null, so no image is attached.
        imageObject.imageData = ShareContentHelper.loadImageBytes(imageUrl, 0,
                2 * 1024 * 1024);
        return imageObject.imageData != null ? imageObject : null;
    }

    private ImageObject buildImageObjectFromUrl(Item feedItem, ShareData shareData) {
        if (shareData == null) {
            return null;
        }
        String imageUrl = shareData.imageUrl;
        if (StringUtils.isEmpty((CharSequence) imageUrl)) {
            return null;
        }
        ImageObject imageObject = new ImageObject();
        // imageUrl is used directly as a local file path here, not mapped through the image cache.
        File imageFile = new File(imageUrl);
        imageObject.imageData = FileUtils.readFileBytes(imageFile);

        // Returns null rather than an ImageObject with no data when the read fails.
        return imageObject.imageData != null ? imageObject : null;
    }
}
