/*
 * Base for decoded images that expose one underlying Android Bitmap.
 */
package com.velbedex.fresco.imagepipeline.image;

import android.graphics.Bitmap;

public abstract class CloseableBitmap extends CloseableImage {
    public abstract Bitmap getUnderlyingBitmap();
}
