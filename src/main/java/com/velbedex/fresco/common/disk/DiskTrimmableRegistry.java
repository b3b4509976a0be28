package com.velbedex.fresco.common.disk;

/** Registry of disk caches that can be trimmed; the replacement pipeline registers none. */
public interface DiskTrimmableRegistry {
}
