/*
 * Builds Intents that open MediaPreviewActivity, with the action mode, start position and media
 * list as extras. The folder variant also adds the folder's path.
 */
package com.velbedex.jinri.module.mediasource.navigation;

import android.content.Context;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.model.LocalMediaFolder;
import com.velbedex.jinri.module.mediasource.view.MediaPreviewActivity;

import java.util.ArrayList;

/**
 * 素材预览页导航Intent
 */

public class MediaPreviewIntent extends IntentConfig {

    public MediaPreviewIntent(Context context) {
        super(context, MediaPreviewActivity.class);
    }

    public static MediaPreviewIntent newIntent(Context context, int actionMode, ArrayList<LocalMedia> mList, int position) {
        MediaPreviewIntent intent = new MediaPreviewIntent(context);
        intent.getIntent().putExtra("action_mode", actionMode);
        intent.getIntent().putExtra("start_position", position);
        intent.getIntent().putParcelableArrayListExtra("media_list", mList);
        return intent;
    }

    public static MediaPreviewIntent newIntentWithFolder(Context context, int actionMode, ArrayList<LocalMedia> mediaArrayList, int position, LocalMediaFolder folder) {
        MediaPreviewIntent intent = new MediaPreviewIntent(context);
        intent.getIntent().putExtra("action_mode", actionMode);
        // ArrayList matches the Serializable overload of putExtra, so this list travels that way,
        // not through the Parcelable-list call used in newIntent.
        intent.getIntent().putExtra("media_list", mediaArrayList);
        intent.getIntent().putExtra("start_position", position);
        // Only the folder's path is passed, and folder must not be null here.
        intent.getIntent().putExtra("folder", folder.getPath());
        return intent;
    }
}
