package com.velbedex.fresco.imagepipeline.cache;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;

import java.util.HashMap;
import java.util.Map;

/** Images waiting for a background disk write, by key. */
public class StagingArea {
    private final Map<CacheKey, EncodedImage> mMap = new HashMap<>();

    /** Drops the staged image of the key if it is this one; returns whether it was. */
    public synchronized boolean remove(CacheKey key, EncodedImage image) {
        if (mMap.get(key) != image) return false;
        EncodedImage.closeSafely(mMap.remove(key));
        return true;
    }
}
