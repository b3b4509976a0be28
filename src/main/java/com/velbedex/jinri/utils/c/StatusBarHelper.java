/*
 * Measures the activity's status bar height once, in the constructor, and keeps it in an immutable
 * Info, so every later getInfo call returns that same value without measuring again.
 */
package com.velbedex.jinri.utils.c;

import android.app.Activity;

import com.velbedex.jinri.utils.DisplayUtils;

/** Reads the status bar configuration of an activity. */
public class StatusBarHelper {
    private final Info info;

    public StatusBarHelper(Activity activity) {
        info = new Info(DisplayUtils.getStatusBarHeight(activity));
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private final int height;

        Info(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
