package com.velbedex.jinri.utils;

import android.app.Activity;
import android.content.Context;

import com.velbedex.jinri.utils.activitystack.ActivityStack;

public class ActivityUtil {
    /** True for an Activity that is neither finishing nor destroyed. */
    public static boolean isActivityValid(Context context) {
        if (!(context instanceof Activity)) return false;
        Activity a = (Activity) context;
        return !a.isFinishing() && !a.isDestroyed();
    }

    /** True when another activity is on top of the stack, which is to be told about this one. */
    public static boolean needNotifyTopActivity(Activity activity) {
        Activity top = ActivityStack.getInstance().getTopActivity();
        return top != null && top != activity;
    }
}
