/*
 * Default postprocessor: it allocates a bitmap of the source's size and config from the factory,
 * copies the source into it, lets process(Bitmap) edit the copy in place and returns the copy's
 * reference. The source bitmap is left untouched.
 */
package com.velbedex.fresco.imagepipeline.request;

import android.graphics.Bitmap;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.velbedex.fresco.imagepipeline.nativecode.Bitmaps;

/** By default copies the source and hands the copy to process(Bitmap). */
public abstract class BasePostprocessor implements Postprocessor {
    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        CloseableReference<Bitmap> ref = bitmapFactory.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Bitmaps.copyBitmap(ref.get(), sourceBitmap);
        process(ref.get());
        return ref;
    }

    /**
     * Empty by default, so an unchanged copy is returned.
     */
    public void process(Bitmap bitmap) {
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return null;
    }
}
