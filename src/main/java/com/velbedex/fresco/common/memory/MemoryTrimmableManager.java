package com.velbedex.fresco.common.memory;

import com.velbedex.fresco.imagepipeline.cache.MemoryCache;

import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the memory caches and empties them when the system is low on memory. */
public class MemoryTrimmableManager {
    private static final MemoryTrimmableManager sInstance = new MemoryTrimmableManager();
    private final CopyOnWriteArrayList<MemoryCache<?, ?>> mCaches = new CopyOnWriteArrayList<>();

    public static MemoryTrimmableManager getInstance() {
        return sInstance;
    }

    public void register(MemoryCache<?, ?> cache) {
        mCaches.add(cache);
    }

    public void trim(MemoryTrimType type) {
        for (MemoryCache<?, ?> cache : mCaches) {
            // in background everything goes, in foreground half
            if (type == MemoryTrimType.OnSystemLowMemoryWhileAppInBackground) {
                cache.evictAll();
            } else {
                cache.trimToSize(cache.maxSize() / 2);
            }
        }
    }
}
