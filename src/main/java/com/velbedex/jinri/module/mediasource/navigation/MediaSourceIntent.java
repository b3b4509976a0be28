/*
 * Builds the Intent that opens MediaSourceActivity with the caller tag and the media type.
 */
package com.velbedex.jinri.module.mediasource.navigation;

import android.content.Context;

import com.velbedex.jinri.common.intent.IntentConfig;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;

import java.util.ArrayList;

/**
 * 素材选择页导航Intent
 */

public class MediaSourceIntent extends IntentConfig {
    public MediaSourceIntent(Context context) {
        super(context, MediaSourceActivity.class);
    }

    public static MediaSourceIntent newIntent(Context context, String from, int type, ArrayList<LocalMedia> defaultList) {
        MediaSourceIntent intent = new MediaSourceIntent(context);
        intent.getIntent().putExtra("from", from);
        intent.getIntent().putExtra("type", type);
        // 获取传进来的全部选中的素材列表
        if (defaultList != null && defaultList.size() > 0) {
            intent.getIntent().putParcelableArrayListExtra("select_medias", defaultList);
        }
        return intent;
    }
}
