/*
 * Reads tuning values for the slide-out gesture from the "sp_sliding_config" preferences file.
 * When a key is absent, each getter falls back to a SlidingParams constant or a fixed literal. The
 * class only reads, so every value stays at its default until something else writes that file.
 * Each getter fetches the preferences anew, so a change written there is seen on the next call.
 */
package com.velbedex.jinri.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbedex.jinri.module.common.slidingout.SlidingParams;
import com.velbedex.jinri.system.Application;

public class SlidingConfig {

    private static final String SP_FILE_NAME = "sp_sliding_config";

    private static final String KEY_MIN_VELOCITY = "min_velocity";
    private static final String KEY_OFFSET_PERCENT = "offset_percent";
    /**
     * isSlidingDisabled reads this key and returns false when it is unset, so sliding stays
     * enabled by default.
     */
    private static final String KEY_DIS_SABLE_SLIDING = "disable_sliding";
    private static final String KEY_MASK_ALPHA = "mask_alpha";
    private static final String KEY_SHADOW_WIDTH = "shadow_width";
    private static final String KEY_SHOW_VELOCITY = "show_velocity";
    private static final String KEY_SLIDE_TAN = "slide_tan";

    public static int getMinVelocity() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(KEY_MIN_VELOCITY, SlidingParams.MIN_VELOCITY);
    }

    public static float getOffsetPercent() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // The offset percent falls back to SlidingParams.SHADOW_RATIO, not to a constant of its
        // own.
        return sp.getFloat(KEY_OFFSET_PERCENT, SlidingParams.SHADOW_RATIO);
    }

    public static boolean isSlidingDisabled() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_DIS_SABLE_SLIDING, false);
    }

    public static float getMaskAlpha() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // An unset mask alpha reads as 0.3 and an unset slide tan reads as 0.6; both defaults live
        // here rather than in SlidingParams. A float key must hold a float, since getFloat throws
        // ClassCastException for a value of another type.
        return sp.getFloat(KEY_MASK_ALPHA, 0.3f);
    }

    public static int getShadowWidth() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(KEY_SHADOW_WIDTH, SlidingParams.SHADOW_WIDTH);
    }

    public static boolean isShowVelocity() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_SHOW_VELOCITY, false);
    }

    public static float getSlideTan() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getFloat(KEY_SLIDE_TAN, 0.6f);
    }
}
