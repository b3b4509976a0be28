/*
 * Fresco postprocessor that scales an image down to maxWidth while keeping its aspect ratio. If
 * the result is still taller than maxHeight, only the top part is kept. The outcome is copied into
 * a bitmap made by the pipeline's factory. The cache key combines the url and the limits, so
 * different limits do not share a cached result.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.SimpleCacheKey;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.velbedex.fresco.imagepipeline.nativecode.Bitmaps;
import com.velbedex.fresco.imagepipeline.request.BasePostprocessor;
import com.velbedex.jinri.log.UploadLogger;

/**
 * 按最大宽高缩放并裁剪图片
 */
public class CutPostprocessor extends BasePostprocessor {

    private final String url;
    private int maxWidth;
    private int maxHeight;
    private int cropWidth;
    private int cropHeight;

    public CutPostprocessor(String url, int maxWidth, int maxHeight, int cropWidth, int cropHeight) {
        this.url = url;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
    }


    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        Bitmap subBitmap = sourceBitmap;
        // Sizes are longs so the product in the proportional height cannot overflow int; e.g.
        // 3000x6000 with maxWidth 1080 gives h = 6000*1080/3000 = 2160.
        long w = sourceBitmap.getWidth();
        long h = sourceBitmap.getHeight();
        boolean needScale = false;
        boolean needCut = false;
        if (w > maxWidth) {
            w = maxWidth;
            h = sourceBitmap.getHeight() * w / sourceBitmap.getWidth();
            needScale = true;
        }
        // Height is tested after the width scaling; with maxHeight 1920 the 2160 above takes the
        // crop branch, which scales and crops in one createBitmap instead of making a scaled copy
        // first.
        if (maxHeight < h) {
            h = maxHeight;
            needCut = true;
        }
        if (needScale && !needCut) {
            subBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) w, (int) h, true);
        }

        if (needCut) {
            Matrix matrix = new Matrix();
            // Here subBitmap is still the source, so scale is 1080/3000 = 0.36; taking the top
            // 1920/0.36 ≈ 5333 source rows through the matrix yields 1080x1920. Without width
            // scaling, scale is 1 and this only crops to maxHeight rows.
            float scale = (w + 0.0f) / (float) (subBitmap.getWidth());
            matrix.postScale(scale, scale);
            subBitmap = Bitmap.createBitmap(subBitmap, 0, 0, subBitmap.getWidth(), (int) (h / scale), matrix, true);
        }

        // The returned reference comes from the factory rather than wrapping subBitmap; the pixels
        // are copied into it.
        CloseableReference<Bitmap> ref = bitmapFactory.createBitmap(subBitmap.getWidth(), subBitmap.getHeight(), subBitmap.getConfig());
        Bitmap dest = ref.get();
        Bitmaps.copyBitmap(dest, subBitmap);
        UploadLogger.logDebug("CutProcess", "start cut process url:" + url);

        return ref;
    }



    /**
     * The key holds the url together with the size limits, so one url with different limits maps
     * to separate cached results.
     */
    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey(url + "#" + maxWidth + "x" + maxHeight, "cut");
    }
}
