/*
 * Wraps one decoded Bitmap and reads width, height and byte count from it on each call; the
 * inherited close only sets a flag and does not recycle the bitmap.
 */
package com.velbedex.fresco.imagepipeline.image;

import android.graphics.Bitmap;

public class CloseableStaticBitmap extends CloseableBitmap {
    private final Bitmap mBitmap;

    public CloseableStaticBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public Bitmap getUnderlyingBitmap() {
        return mBitmap;
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public int getSizeInBytes() {
        return mBitmap.getByteCount();
    }
}
