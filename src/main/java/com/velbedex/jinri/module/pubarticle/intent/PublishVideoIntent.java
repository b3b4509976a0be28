/*
 * Builds launch intents for PublishVideoActivity, each carrying a VideoArticle as a Parcelable
 * under "key_video_item". createWithFrom also adds an int under "key_article_from".
 * createFromPaths builds a fresh article from local paths and numbers and then goes through
 * create.
 */
package com.velbedex.jinri.module.pubarticle.intent;

import android.content.Context;
import android.os.Parcelable;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.pubarticle.PublishVideoActivity;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;

public class PublishVideoIntent extends IntentConfig {

    public PublishVideoIntent(Context context) {
        super (context, PublishVideoActivity.class);
    }

    public static PublishVideoIntent create(Context context, VideoArticle videoItem) {
        PublishVideoIntent intent = new PublishVideoIntent(context);
        intent.getIntent().putExtra("key_video_item", (Parcelable) videoItem);
        return intent;
    }
    /**
     * Same as create plus the int extra; intents from create carry no "key_article_from" entry.
     */
    public static PublishVideoIntent createWithFrom(Context context, VideoArticle videoItem, int articleFrom) {
        PublishVideoIntent intent = new PublishVideoIntent(context);
        intent.getIntent().putExtra("key_video_item", (Parcelable) videoItem);
        intent.getIntent().putExtra("key_article_from", articleFrom);
        return intent;
    }

    /**
     * Both numbers are stored on the article as decimal strings, so a durion of 15000 becomes
     * "15000", and videoFrom is converted the same way.
     */
    public static PublishVideoIntent createFromPaths(Context context, String videoLocalPath, String thuLocalPath, int videoFrom, int durion) {
        VideoArticle videoItem = new VideoArticle();
        videoItem.mVideoLocalPath = videoLocalPath;
        videoItem.mThumbnailLocalPath = thuLocalPath;
        videoItem.mVideoFrom = String.valueOf(videoFrom);
        videoItem.mDuration = String.valueOf(durion);
        return create(context, videoItem);
    }

}
