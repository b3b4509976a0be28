package com.velbedex.jinri.job.image.options;

import android.graphics.Bitmap;

/**
 * How a loaded image is sized and shaped.
 */
public class ImageOptions {
    /** Target size; 0 keeps the image's own. */
    public int width;
    public int height;
    /** Extra part of the cache key for images decoded in a special way. */
    public String decodeTag;
    /** Round the corners of the loaded bitmap by cornerRadius (-1: a circle). */
    public boolean needsProcess;
    public float cornerRadius;
    public Bitmap.Config config;
    /** The view keeps the size above instead of the image's. */
    public boolean fixedSize;
    /** Show the image as a circle. */
    public boolean circle;
}
