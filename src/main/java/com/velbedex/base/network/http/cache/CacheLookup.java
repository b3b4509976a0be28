/*
 * Reads cached response text from an exact path, or from a file in CACHE_DIR whose name contains a
 * given string.
 */
package com.velbedex.base.network.http.cache;

import com.velbedex.base.network.b.IoUtils;

import java.io.File;

public class CacheLookup {

    static String readText(String path) {
        return IoUtils.readText(path);
    }

    static String findCachedFile(String url) {
        try {
            File cacheDir = new File(CacheInterceptor.CACHE_DIR);
            if (cacheDir.isDirectory()) {
                File[] files = cacheDir.listFiles();
                // listFiles order is unspecified, so among several matching names any may win; a
                // missing directory or an exception gives "".
                for (File f : files) {
                    if (f.getName().contains(url)) {
                        return CacheLookup.readText(f.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
