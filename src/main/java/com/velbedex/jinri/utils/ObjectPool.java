package com.velbedex.jinri.utils;

import java.util.ArrayDeque;
import java.util.Collection;

/** Keeps up to maxSize released objects for reuse. */
public class ObjectPool<T> {
    private final int maxSize;
    private final ArrayDeque<T> pool = new ArrayDeque<>();

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
    }

    /** A pooled object, or null when the pool is empty. */
    public synchronized T acquire() {
        return pool.poll();
    }

    public synchronized void release(Collection<T> objects) {
        for (T t : objects) {
            if (pool.size() >= maxSize) break;
            if (t != null) pool.push(t);
        }
    }
}
