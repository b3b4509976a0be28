/*
 * Display-derived constants in pixels, computed once from DisplayUtils when the interface is first
 * initialized.
 */
package com.velbedex.jinri.module.common.slidingout;

import com.velbedex.jinri.utils.DisplayUtils;

public interface SlidingConstants {

    int SCREEN_WIDTH = DisplayUtils.getScreenWidth();

    /**
     * 400 density-independent units in pixels. For example, density 2.0 gives 800.
     */
    int MIN_VELOCITY = (int) (400 * DisplayUtils.getDensity());

    float SHADOW_RATIO = DisplayUtils.dp(90) * 1.0f / DisplayUtils.getScreenHeight();

    int SHADOW_WIDTH = DisplayUtils.dp(15);

}
