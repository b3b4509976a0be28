package com.velbedex.jinri.job.image.gif;

import android.graphics.Bitmap;

/**
 * One decoded GIF frame and how long it stays on screen (ms).
 */
public class GifFrame {
    public Bitmap bitmap;
    public int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }
}
