/*
 * Creates a new bitmap of the given size in a CloseableReference, with ARGB_8888 when config is
 * null.
 */
package com.velbedex.fresco.imagepipeline.bitmaps;

import android.graphics.Bitmap;

import com.velbedex.fresco.common.references.CloseableReference;

public class PlatformBitmapFactory {
    public CloseableReference<Bitmap> createBitmap(int width, int height, Bitmap.Config config) {
        return CloseableReference.of(Bitmap.createBitmap(width, height,
                config != null ? config : Bitmap.Config.ARGB_8888));
    }
}
