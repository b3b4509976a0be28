package com.velbedex.jinri.module.common.iconfont.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Bitmap helpers of the icon font renderer.
 */
public class BitmapUtils {
    /** Bytes held by the drawable's bitmap (0 without one). */
    public static int getByteCount(BitmapDrawable drawable) {
        Bitmap bitmap = drawable.getBitmap();
        return bitmap == null ? 0 : com.velbedex.jinri.job.image.utils.BitmapUtils.getBitmapSize(bitmap);
    }

    /** Measures the view at its natural size, lays it out and draws it into a new bitmap. */
    public static Bitmap captureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int width = Math.max(view.getMeasuredWidth(), 1), height = Math.max(view.getMeasuredHeight(), 1);
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
