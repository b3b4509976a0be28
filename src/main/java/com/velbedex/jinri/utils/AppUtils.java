package com.velbedex.jinri.utils;

/**
 * App-wide switches of the image preview: page animation, tablet layout and process.
 */
public class AppUtils {
    private static volatile boolean animationEnabled = true;

    public static boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public static void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public static boolean isMainProcess() {
        return !DisplayUtils.isOtherProcess();
    }

    /** True when the smallest screen width is 600dp or more. */
    public static boolean isTablet() {
        return !DisplayUtils.isCompactScreen();
    }

    /** Tablets fit images by aspect instead of filling the screen width. */
    public static boolean useAspectFit() {
        return isTablet();
    }
}
