/*
 * Builds the intent that opens SelectVideoCoverActivity with a local video path and an int
 * progress as extras.
 */
package com.velbedex.jinri.module.pubarticle.intent;

import android.content.Context;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.pubarticle.SelectVideoCoverActivity;

public class SelectVideoCoverIntent extends IntentConfig {

    public SelectVideoCoverIntent(Context context) {
        super (context, SelectVideoCoverActivity.class);
    }

    public static SelectVideoCoverIntent create(Context context, String videoPath, int progress) {
        SelectVideoCoverIntent intent = new SelectVideoCoverIntent(context);
        // Every call uses request code 100 and launch mode 1, whatever the path or progress.
        intent.setRequestCode(100);
        intent.setLaunchMode(1);
        intent.getIntent().putExtra("key_local_video_path", videoPath);
        intent.getIntent().putExtra("key_cover_progres", progress);
        return intent;
    }

}
