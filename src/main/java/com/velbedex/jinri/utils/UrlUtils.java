package com.velbedex.jinri.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Utils for Url.
 */
public class UrlUtils {
    /**
     * Determine if a schema of uri is http.
     *
     * @param uriOrPath uri or path
     *
     * @return true if http protocol
     */
    public static boolean isHttpUrl(String uriOrPath) {
        // Only the scheme "http" in any case matches, so "https" returns false. Null, empty or
        // scheme-less input also returns false.
        boolean flag = false;
        if (!TextUtils.isEmpty(uriOrPath)) {
            Uri uri = Uri.parse(uriOrPath);

            String scheme = uri.getScheme();
            if (!TextUtils.isEmpty(scheme)) {
                flag = ("http".equals(scheme.toLowerCase()));
            }
        }

        return flag;
    }

    /**
     * Null and "" are returned unchanged.
     */
    public static String trimSafe(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            uri = uri.trim();
        }
        return uri;
    }
}
