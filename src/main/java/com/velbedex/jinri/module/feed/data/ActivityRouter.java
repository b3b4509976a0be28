/*
 * Maps a target code string to the activity class that opens a feed entry, and falls back to
 * SimpleDetailActivity when no mapping exists.
 */
package com.velbedex.jinri.module.feed.data;

import android.text.TextUtils;

import com.velbedex.jinri.module.detail.simple.SimpleDetailActivity;
import com.velbedex.jinri.module.h5.H5Activity;

import java.util.HashMap;

public class ActivityRouter {

    private static HashMap<String,Class<?>> activityMap = new HashMap<String,Class<?>>();

    public final static  Class<?> defaultActivity = SimpleDetailActivity.class;
    static {
        activityMap.put("0", SimpleDetailActivity.class);
        activityMap.put("1", H5Activity.class);
    }

    public static Class<?> resolveActivity(String target){
        Class<?> activity = null;

        if(!TextUtils.isEmpty(target)){
            activity = activityMap.get(target);
        }
        // Null, empty and unknown targets all resolve to defaultActivity. For example, "1" gives
        // H5Activity and "7" gives SimpleDetailActivity.
        return activity != null?activity:defaultActivity;
    }
}
