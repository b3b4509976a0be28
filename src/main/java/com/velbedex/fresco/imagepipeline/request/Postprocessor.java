package com.velbedex.fresco.imagepipeline.request;

import android.graphics.Bitmap;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.bitmaps.PlatformBitmapFactory;

/** Changes a decoded bitmap before it is cached and shown. */
public interface Postprocessor {
    CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory);

    /** Key that tells results of different postprocessors apart in the memory cache; may be null. */
    CacheKey getPostprocessorCacheKey();
}
