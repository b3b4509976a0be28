/*
 * Compares the running device's Build.VERSION.SDK_INT with fixed VERSION_CODES levels, returning
 * true at or above each.
 */
package com.velbedex.jinri.utils;

import android.os.Build;

/**
 * Checks the device API level.
 */
public class VersionUtils {
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
