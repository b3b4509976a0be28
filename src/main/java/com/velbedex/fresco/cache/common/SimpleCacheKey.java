/*
 * Cache key built from a required key plus an optional tag, whose text form joins them with an
 * underscore; equality and hashing both go through that text.
 */
package com.velbedex.fresco.cache.common;

import com.velbedex.fresco.common.internal.Preconditions;

public class SimpleCacheKey implements CacheKey {
    public static final String sSeperator = "_";
    final String mKey;
    final /* @Nullable */ String mCustomizeTag;

    public SimpleCacheKey(final String key,final String customizeTag) {
        mKey = Preconditions.checkNotNull(key);
        mCustomizeTag=customizeTag;
    }

    @Override
    public String toString() {
        // A null or empty tag gives the bare key, while key "img" with tag "small" gives
        // "img_small".
        return mCustomizeTag == null || "".equals(mCustomizeTag) ?
                mKey : new StringBuilder(mKey).append(sSeperator).append(mCustomizeTag).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SimpleCacheKey)) {
            return false;
        }
        SimpleCacheKey key = (SimpleCacheKey) obj;
        // Tagless keys compare mKey with the other key's joined text; tagged keys compare joined
        // text, so "a_b" untagged equals "a" tagged "b".
        return mCustomizeTag == null || "".equals(mCustomizeTag) ?
                mKey.equals(key.toString()) : toString().equals(key.toString());
    }

    @Override
    public int hashCode() {
        // Hashing the joined text puts equal keys, such as untagged "a_b" and "a" tagged "b", in
        // the same bucket.
        return toString().hashCode();
    }
}
