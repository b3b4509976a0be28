/*
 * Bitmap helpers that mask an image to a circle or a rounded rectangle, plus a byte-size measure
 * that works below and above API 12. Each mask draws an opaque shape, then composites the source
 * with SRC_IN, so only source pixels inside the shape survive. The mask methods return a new
 * ARGB_8888 bitmap and never throw: null input, a recycled source, an exception or running out of
 * memory all give null.
 */
package com.velbedex.jinri.job.image.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

public class BitmapUtils {

    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                Paint paint = new Paint();
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The diameter is the shorter side, and the source is copied from its top-left
                // corner, so a 100x60 image yields a 60x60 circle cut from its left part.
                width = width >= height ? height : width;
                // Anything under 40 pixels is scaled to 40x40 first, e.g. a 20x30 image has
                // shorter side 20 and yields a 40-pixel circle.
                if (width < 40) {
                    bitmap = com.velbedex.jinri.utils.BitmapUtils.scale(bitmap, 40, 40);
                    width = 40;
                }
                Bitmap result = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Rect rect = new Rect(0, 0, width, width);
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                // A radius of half the side turns the rounded rectangle into a circle; the fill
                // color only needs to be opaque, since SRC_IN keeps source pixels wherever the
                // mask was drawn.
                canvas.drawRoundRect(rectF, width / 2, width / 2, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // The recycled check comes after the result is allocated; a recycled source still
                // yields null.
                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, rect, rect, paint);
                    return result;
                }
            } catch (Exception ignore) {
                // ignore!
            } catch (OutOfMemoryError ignore) {
                // ignore!
            }
        }
        return null;
    }


    public static Bitmap toRoundedCorners(Bitmap bitmap, float roundPx) {
        if (bitmap != null) {
            try {
                Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                if (!bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, rect, rect, paint);
                    return result;
                }
            } catch (Exception ignore) {
                // ignore!
            } catch (OutOfMemoryError ignore) {
                // ignore!
            }
        }
        return null;
    }

    /**
     * Before API 12 the size is row bytes times height, e.g. 100x50 at 4 bytes per pixel gives 400
     * * 50 = 20000.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        int size;
        if (Build.VERSION.SDK_INT >= 12) {
            size = ByteCountApi12.getByteCount(bitmap);
        } else {
            size = bitmap.getRowBytes() * bitmap.getHeight();
        }
        // A negative result is rejected with an exception rather than returned.
        if (size < 0) {
            throw new IllegalStateException("Negative size: " + bitmap);
        }
        return size;
    }

    /**
     * Keeps the API 12 call in its own class, reached only after the version check passes.
     */
    @TargetApi(12)
    private static class ByteCountApi12 {
        static int getByteCount(Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    }
}
