package com.velbedex.fresco.cache.common;

/**
 * Interface to implement for keys used to identify cached items.
 * 所有缓存对象的Key的标识类
 */
public interface CacheKey {

    /**
     * Is this key equal to the given object? {@link #equals} and {@link #hashCode} will be used when
     * this key is used in a Map.
     *
     * @param o object to compare this key to
     * @return true if this is equal to o
     */
    @Override
    boolean equals(Object o);

    /**
     * Calculate a stable hashcode for this key. {@link #equals} and {@link #hashCode} will be used
     * when this key is used in a Map.
     *
     * @return hash
     */
    @Override
    int hashCode();

    /**
     * Return a string value of this key.
     * @return The string value of this key.
     */
    @Override
    String toString();
}
