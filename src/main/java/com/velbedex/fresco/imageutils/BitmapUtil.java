package com.velbedex.fresco.imageutils;

public class BitmapUtil {
    /** Widest image that is written to the disk cache unchanged. */
    public static final int MAX_BITMAP_WIDTH = 2048;
}
