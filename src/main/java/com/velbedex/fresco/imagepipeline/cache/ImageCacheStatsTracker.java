package com.velbedex.fresco.imagepipeline.cache;

/** Receives cache statistics; the replacement pipeline keeps none. */
public interface ImageCacheStatsTracker {
}
