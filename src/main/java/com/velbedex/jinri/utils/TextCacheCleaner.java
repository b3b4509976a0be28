/*
 * Empties the static sCached arrays of the framework TextLine and MeasuredText classes by nulling
 * each slot, so the cached objects are no longer held by those arrays. The two helpers run one
 * after the other, and a failure in the first does not stop the second. A class, field or type not
 * matching what is expected on a given Android version raises an exception, which is printed and
 * swallowed.
 */
package com.velbedex.jinri.utils;

import java.lang.reflect.Field;

public class TextCacheCleaner {
    /**
     * Clears the static TextLine and MeasuredText caches via reflection.
     */
    public static void clearTextCaches() {
        clearTextLineCache();
        clearMeasuredTextCache();
    }

    @SuppressWarnings("unchecked")
    private static void clearTextLineCache() {
        try {
            Class c = Class.forName("android.text.TextLine");
            // getDeclaredField reaches a private field, which setAccessible then opens for
            // reading.
            Field f = c.getDeclaredField("sCached");
            f.setAccessible(true);
            // For a static field the argument to get is ignored. A value of any other type throws
            // ClassCastException, which the catch below handles.
            Object[] cache = (Object[]) f.get(c);
            if (cache != null) {
                for (int i = 0; i < cache.length; i++) {
                    if (cache[i] != null) {
                        cache[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private static void clearMeasuredTextCache() {
        try {
            // Same steps as clearTextLineCache, applied to MeasuredText's cache.
            Class c = Class.forName("android.text.MeasuredText");
            Field f = c.getDeclaredField("sCached");
            f.setAccessible(true);
            Object[] cache = (Object[]) f.get(c);
            if (cache != null) {
                for (int i = 0; i < cache.length; i++) {
                    if (cache[i] != null) {
                        cache[i] = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
