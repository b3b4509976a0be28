/*
 * android.util.LruCache that registers itself with the memory trim manager when constructed; cache
 * and removeByCacheKey only forward to put and remove.
 */
package com.velbedex.fresco.imagepipeline.cache;

import android.util.LruCache;

import com.velbedex.fresco.common.memory.MemoryTrimmableManager;

/** LRU memory cache; sizes come from sizeOf. */
public class MemoryCache<K, V> extends LruCache<K, V> {
    public MemoryCache(int maxSize) {
        super(maxSize);
        MemoryTrimmableManager.getInstance().register(this);
    }

    public void cache(K key, V value) {
        put(key, value);
    }

    public void removeByCacheKey(K key) {
        remove(key);
    }
}
