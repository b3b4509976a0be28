/*
 * Keeps one process-wide ImagePipeline, built on the first initialize call. getInstance passes the
 * stored factory through Preconditions.checkNotNull, so it must not be called before initialize
 * has run.
 */
package com.velbedex.fresco.imagepipeline.core;

import android.content.Context;

import com.velbedex.fresco.common.internal.Preconditions;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;

public class ImagePipelineFactory {
    private static ImagePipelineFactory sInstance;
    private final ImagePipeline mImagePipeline;

    private ImagePipelineFactory(ImagePipeline pipeline) {
        mImagePipeline = pipeline;
    }

    public static ImagePipelineFactory getInstance() {
        return Preconditions.checkNotNull(sInstance);
    }

    public static synchronized void initialize(Context context, String cacheRootPath, Fresco.FrescoInterface engines) {
        // A second or later initialize is ignored, so a different context, cache root or engine
        // set passed then has no effect.
        if (sInstance == null) sInstance = new ImagePipelineFactory(new ImagePipeline(context, cacheRootPath, engines));
    }

    public ImagePipeline getImagePipeline() {
        return mImagePipeline;
    }
}
