package com.velbedex.fresco.cache.common;

/**
 * Interface for logging and analyzing cache events.
 */
public interface CacheEventListener {
    /**
     * Reason passed to onEviction describing why items were removed from the cache.
     */
    enum EvictionReason {

        CACHE_FULL,   //当前缓存大小大于设置的大小

        CONTENT_STALE,

        /** explicit user cache clear */
        USER_FORCED,  //用户主动要求清除缓存

        /** trimming by cache manager */
        CACHE_MANAGER_TRIMMED,

        OVER_TIME, //超过预设的时间
    }


    /**
     * Called when an item is read from the cache
     * 当缓存中存在这个Key
     */
    void onHit();

    /**
     * Called when an item is absent from the cache
     * 当缓存中不存在这个Key
     */
    void onMiss();

    /**
     * Called when an item is written to the cache
     */
    void onWriteAttempt();

    /**
     * Called when an item is evicted from the cache
     * Eviction 缓存逐出机制
     * @param reason reason provided for eviction
     * @param itemCount item's count
     * @param size Size of item evicted
     */
    void onEviction(EvictionReason reason, int itemCount, long size);

    /**
     * Called when an attempt to read from cache encounters an exception
     */
    void onReadException();

    /**
     * Called when an attempt to write to cache encounters an exception
     */
    void onWriteException();
}
