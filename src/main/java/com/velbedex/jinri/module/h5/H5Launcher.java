/*
 * Builds intents that open H5Activity, storing the extras under the same keys
 * H5Activity.parseIntent reads; each factory returns the launcher with its intent filled in.
 */
package com.velbedex.jinri.module.h5;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

public class H5Launcher extends IntentConfig {

    public H5Launcher(Context context, Class<?> cls) {
        super(context, cls);
    }

    /**
     * Sets no url extra, so H5Activity falls back to the item's article_url. The Parcelable cast
     * selects the putExtra overload that stores the item as a Parcelable.
     */
    public static H5Launcher createWithItem(Context context, String channelId,
                                            RawFeedItem item, String title) {
        H5Launcher launcher = new H5Launcher(context, H5Activity.class);
        Intent intent = launcher.getIntent();
        intent.putExtra("channel_id", channelId);
        intent.putExtra("simple_item_key", (Parcelable) item);
        intent.putExtra("simple_title", title);
        return launcher;
    }

    /**
     * No feed item is attached, so this address is the only one parseIntent can use.
     */
    public static H5Launcher createWithUrl(Context context, String articeUrl, String title) {
        H5Launcher launcher = new H5Launcher(context, H5Activity.class);
        Intent intent = launcher.getIntent();
        intent.putExtra("simple_item_url", articeUrl);
        intent.putExtra("simple_title", title);
        return launcher;
    }

}
