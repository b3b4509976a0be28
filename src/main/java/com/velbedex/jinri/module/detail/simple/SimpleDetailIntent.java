/*
 * Builds the launch intent for SimpleDetailActivity under the same extra keys that its readIntent
 * reads.
 */
package com.velbedex.jinri.module.detail.simple;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.feed.model.RawFeedItem;

public class SimpleDetailIntent extends IntentConfig {

    public SimpleDetailIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    public static SimpleDetailIntent createIntent(Context context, String channelId, RawFeedItem item) {
        SimpleDetailIntent intent = new SimpleDetailIntent(context, SimpleDetailActivity.class);
        Intent extras = intent.getIntent();
        extras.putExtra("channel_id", channelId);
        // The cast selects the Parcelable overload of putExtra, which matches the
        // getParcelableExtra call on the reading side. No refresh extra is written, so the
        // activity treats refresh as true.
        extras.putExtra("simple_item_key", (Parcelable) item);
        return intent;
    }

    public static SimpleDetailIntent createIntent(Context context, String channelId, RawFeedItem item, boolean refresh) {
        SimpleDetailIntent intent = new SimpleDetailIntent(context, SimpleDetailActivity.class);
        Intent extras = intent.getIntent();
        extras.putExtra("channel_id", channelId);
        extras.putExtra("simple_item_key", (Parcelable) item);
        // Written under the same "simple_item__refresh_key" key that readIntent uses.
        extras.putExtra("simple_item__refresh_key", refresh);
        return intent;
    }
}
