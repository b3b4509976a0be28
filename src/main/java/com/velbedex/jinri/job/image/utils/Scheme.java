package com.velbedex.jinri.job.image.utils;

/**
 * URI schemes of image sources.
 */
public enum Scheme {
    FILE("file://");

    private final String prefix;

    Scheme(String prefix) {
        this.prefix = prefix;
    }

    /** The path as a URI of this scheme: "/a.jpg" gives "file:///a.jpg". */
    public String wrap(String path) {
        return prefix + path;
    }
}
