/*
 * Receives cache failures with a category, the reporting class, a message and the cause.
 */
package com.velbedex.fresco.cache.common;

public interface CacheErrorLogger {
    enum CacheErrorCategory {
        READ_FILE, WRITE_FILE, EVICTION, OTHER
    }

    void logError(CacheErrorCategory category, Class<?> clazz, String message, Throwable throwable);
}
