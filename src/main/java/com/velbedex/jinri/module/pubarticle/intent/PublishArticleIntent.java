/*
 * Builds the launch intent for PublishArticleActivity, passing a TextPicArticle as a Parcelable
 * under "key_item". createFromPaths wraps a list of local picture paths in a new article and then
 * goes through create.
 */
package com.velbedex.jinri.module.pubarticle.intent;

import android.content.Context;
import android.os.Parcelable;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.pubarticle.PublishArticleActivity;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;

import java.util.List;

public class PublishArticleIntent extends IntentConfig {

    public PublishArticleIntent(Context context) {
        super (context, PublishArticleActivity.class);
    }

    public static PublishArticleIntent create(Context context, TextPicArticle item) {
        PublishArticleIntent intent = new PublishArticleIntent(context);
        // The cast selects the Parcelable overload of putExtra, so the article travels as a
        // parcel.
        intent.getIntent().putExtra("key_item", (Parcelable) item);
        return intent;
    }

    public static PublishArticleIntent createFromPaths(Context context, List<String> picLocalPaths) {
        TextPicArticle item = new TextPicArticle();
        item.mPicLocalPaths = picLocalPaths;
        return create(context, item);
    }

}
