/*
 * Builds two-state color lists: the pressed state shows the base color darkened by a translucent
 * black overlay, and the not-pressed state shows the base color unchanged.
 */
package com.velbedex.jinri.utils.b;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

public class ColorStateUtils {

    public static ColorStateList createColorStateList(int normal){
        int[] statePressed = new int[]{android.R.attr.state_pressed};
        int[] stateNormal = new int[]{-android.R.attr.state_pressed};
        int normalPressed = getPressedOverlayColor(normal);

        // ColorStateList takes the first state set that matches, so pressed comes before
        // not-pressed, and colors[i] pairs with states[i].
        int[][] states = new int[][]{
                statePressed,
                stateNormal
        };
        int[] colors = new int[]{
                normalPressed,
                normal
        };
        return new ColorStateList(states, colors);
    }

    /**
     * 第一个参数是forground，后一个参数是background
     *
     * @param color
     * @return
     */
    public static int getPressedOverlayColor(int color){
        // Blends a low-alpha black parsed from an ARGB string over the given color; over an opaque
        // base the result stays opaque and slightly darker.
        return ColorUtils.compositeColors(
                Color.parseColor("#1a000000"),
                color
        );
    }
}
