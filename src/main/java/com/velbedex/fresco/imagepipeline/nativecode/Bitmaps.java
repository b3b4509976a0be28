package com.velbedex.fresco.imagepipeline.nativecode;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Bitmaps {
    /** Copies the pixels of src into the top left of dest. */
    public static void copyBitmap(Bitmap dest, Bitmap src) {
        new Canvas(dest).drawBitmap(src, 0, 0, null);
    }
}
