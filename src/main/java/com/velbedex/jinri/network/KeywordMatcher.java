/*
 * Matches URLs against a keyword list by substring; the list is empty, so containsKeyword always
 * returns false, and isExcluded returns false outright.
 */
package com.velbedex.jinri.network;

public class KeywordMatcher {
    private static final String[] KEYWORDS
            = new String[0];

    /**
     * A null url never matches any keyword.
     */
    public static boolean containsKeyword(String url) {
        boolean contains = false;
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (url != null && url.contains(KEYWORDS[i])) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static boolean isExcluded(String url) {
        return false;
    }
}
