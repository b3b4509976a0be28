/*
 * Maps the alpha of a color to a PixelFormat opacity.
 */
package com.velbedex.fresco.drawee.drawable;

import android.graphics.PixelFormat;

public class DrawableUtils {
    public static int getOpacityFromColor(int color) {
        // The unsigned shift isolates the top byte: alpha 255 gives OPAQUE, 0 gives TRANSPARENT,
        // and anything else TRANSLUCENT.
        int alpha = color >>> 24;
        return alpha == 255 ? PixelFormat.OPAQUE : alpha == 0 ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;
    }
}
