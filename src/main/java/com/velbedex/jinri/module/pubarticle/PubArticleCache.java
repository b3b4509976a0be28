/*
 * Keeps one process-wide in-memory map of article items, keyed by each item's own getKey value.
 * put skips null items, and remove, contains and get treat a null or empty key as absent, so they
 * do nothing, return false or return null.
 */
package com.velbedex.jinri.module.pubarticle;

import android.text.TextUtils;

import com.velbedex.jinri.module.pubarticle.pojo.PubArticleItem;

import java.util.HashMap;

public class PubArticleCache {
    private static final PubArticleCache instance = new PubArticleCache();
    private HashMap<String, PubArticleItem> cache = new HashMap<>();

    public static PubArticleCache getInstance() {
        return instance;
    }

    private PubArticleCache() {
    }

    public void put(PubArticleItem item) {
        if (null != item) {
            // A later item with the same key replaces the earlier one.
            cache.put(item.getKey(), item);
        }
    }

    public void clear() {
        cache.clear();
    }

    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            cache.remove(key);
        }
    }

    public boolean contains(String key) {
        return !TextUtils.isEmpty(key) ? cache.containsKey(key) : false;
    }

    public PubArticleItem get(String key) {
        return !TextUtils.isEmpty(key) ? cache.get(key) : null;
    }
}
