/*
 * Whether cached feed data was found for a request.
 */
package com.velbedex.jinri.module.feed.data;

public enum  CacheState {
    NO_CACHE,CACHE_HIT
}
