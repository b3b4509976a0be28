package com.velbedex.fresco.imagepipeline.cache;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;

import java.util.HashMap;
import java.util.Map;

/** Images that are queued for a disk write, readable before the write lands. */
public class StagingArea {
    private final Map<CacheKey, EncodedImage> mMap = new HashMap<>();

    public synchronized void put(CacheKey key, EncodedImage image) {
        EncodedImage old = mMap.put(key, EncodedImage.cloneOrNull(image));
        EncodedImage.closeSafely(old);
    }

    public synchronized EncodedImage get(CacheKey key) {
        return EncodedImage.cloneOrNull(mMap.get(key));
    }

    public synchronized boolean remove(CacheKey key, EncodedImage image) {
        EncodedImage old = mMap.get(key);
        if (old == null) return false;
        mMap.remove(key);
        old.close();
        return true;
    }

    public synchronized void clearAll() {
        for (EncodedImage image : mMap.values()) image.close();
        mMap.clear();
    }
}
