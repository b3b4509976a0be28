/*
 * Builds the matrix that scales and places an image of a given size inside parent bounds; the
 * uniform types compute one scale and an offset, then translate by the parent's corner.
 */
package com.velbedex.fresco.drawee.drawable;

import android.graphics.Matrix;
import android.graphics.Rect;

public class ScalingUtils {
    public enum ScaleType {
        /** Unscaled, at the top left. */
        MATRIX,
        FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_CROP, CENTER_INSIDE,
        /** Fills the bounds like CENTER_CROP, keeping the part at the golden section (0.382) of the image. */
        GOLODEN_SELETION,
        /** Fills the bounds like CENTER_CROP. */
        FACE
    }

    /** Matrix that draws a childWidth x childHeight image into parent with the given scale type. */
    public static Matrix getTransform(Matrix m, Rect parent, int childWidth, int childHeight, ScaleType type) {
        float pw = parent.width(), ph = parent.height();
        // Each ratio makes one side fit exactly; a child size of zero gives an infinite ratio.
        float sx = pw / childWidth, sy = ph / childHeight;
        float s = 1, dx = 0, dy = 0;
        m.reset();
        switch (type) {
            case FIT_XY:
                // Scales each axis on its own, so the image may be distorted.
                m.setScale(sx, sy);
                m.postTranslate(parent.left, parent.top);
                return m;
            case FIT_START:
            case FIT_CENTER:
            case FIT_END:
                s = Math.min(sx, sy);
                // A factor of 0, 0.5 or 1 puts the leftover space after, around or before the
                // image.
                float f = type == ScaleType.FIT_START ? 0 : type == ScaleType.FIT_CENTER ? 0.5f : 1;
                dx = (pw - childWidth * s) * f;
                dy = (ph - childHeight * s) * f;
                break;
            case CENTER:
                dx = (pw - childWidth) * 0.5f;
                dy = (ph - childHeight) * 0.5f;
                break;
            case CENTER_INSIDE:
                // Never enlarges: a 50x50 image in 200x100 bounds stays at scale 1.
                s = Math.min(1, Math.min(sx, sy));
                dx = (pw - childWidth * s) * 0.5f;
                dy = (ph - childHeight * s) * 0.5f;
                break;
            case CENTER_CROP:
            case FACE:
            case GOLODEN_SELETION:
                s = Math.max(sx, sy);
                dx = (pw - childWidth * s) * 0.5f;
                // Example, a 100x100 image in 200x100 bounds: s is 2, dx is 0, and dy is -50, or
                // -38.2 for GOLODEN_SELETION, which shows more of the top.
                dy = (ph - childHeight * s) * (type == ScaleType.GOLODEN_SELETION ? 0.382f : 0.5f);
                break;
            default:
                // MATRIX and any unlisted type keep the defaults set above.
                break;
        }
        m.setScale(s, s);
        // Offsets are rounded to whole pixels before the parent's corner is added.
        m.postTranslate(Math.round(dx) + parent.left, Math.round(dy) + parent.top);
        return m;
    }
}
