package com.velbedex.fresco.imagepipeline.cache;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.SimpleCacheKey;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

public class CacheKeyFactory {
    /** url (+ "_" + customize tag): names the encoded bytes in memory and on disk. */
    public CacheKey getEncodedCacheKey(ImageRequest request) {
        return new SimpleCacheKey(request.getSourceUri().toString(), request.getCustomizeTag());
    }

    /** The encoded key plus everything that changes the decoded bitmap. */
    public CacheKey getBitmapCacheKey(ImageRequest request) {
        StringBuilder sb = new StringBuilder(request.getSourceUri().toString());
        if (request.getResizeOptions() != null) sb.append('#').append(request.getResizeOptions());
        if (request.getImageDecodeOptions().needFirstFrameOnly) sb.append("#first");
        if (request.getPostprocessor() != null) sb.append('#').append(request.getPostprocessor().getPostprocessorCacheKey());
        return new SimpleCacheKey(sb.toString(), request.getCustomizeTag());
    }
}
