/*
 * Wraps BitmapFactory and Bitmap calls for the app's image work: encoding to PNG or JPEG bytes,
 * building the matrix a given ImageView scale type would apply, decoding from files and resources,
 * subsampled decoding followed by exact scaling, and saving JPEG files. decodeScaledFile chains
 * decodeSampled and scaleBitmap, and each step can return null.
 */
package com.velbedex.jinri.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, scaling, encoding and saving. Decoders return null when the image can't be
 * read or memory runs out.
 */
public class BitmapUtils {

    // ---- encoding
    /** PNG bytes; the bitmap is recycled afterwards when recycle is set. */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        return encode(bitmap, Bitmap.CompressFormat.PNG, 100, recycle);
    }

    /** JPEG bytes (quality 85); the bitmap is recycled afterwards when recycle is set. */
    public static byte[] compressBytes(Bitmap bitmap, boolean recycle) {
        return encode(bitmap, Bitmap.CompressFormat.JPEG, 85, recycle);
    }

    /**
     * Recycling happens only after compress has written the bytes, since a recycled bitmap can't
     * be encoded; PNG ignores the quality value.
     */
    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    // ---- matrices
    /** The matrix an ImageView with scaleType uses to draw a bitmap of the given size. */
    public static Matrix computeScaleMatrix(Matrix matrix, ImageView.ScaleType scaleType, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        // A fresh matrix on each call; the passed-in matrix is only read, and only for MATRIX.
        Matrix m = new Matrix();
        // Per-axis ratios of view to bitmap: a 200x100 bitmap in a 100x100 view gives sx 0.5 and
        // sy 1.
        float sx = viewWidth / (float) bitmapWidth, sy = viewHeight / (float) bitmapHeight;
        switch (scaleType) {
            case CENTER_CROP:
            case CENTER_INSIDE:
            case CENTER: {
                // CENTER_CROP takes the larger ratio so the image covers the view, CENTER_INSIDE
                // takes the smaller but never above 1, and CENTER keeps 1. For the 200x100
                // example, crop gives 1 and inside gives 0.5.
                float s = scaleType == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy)
                        : scaleType == ImageView.ScaleType.CENTER_INSIDE ? Math.min(1f, Math.min(sx, sy)) : 1f;
                m.setScale(s, s);
                // Centres the scaled image, rounded to whole pixels: crop shifts x by (100 - 200)
                // / 2 = -50, and inside shifts y by (100 - 50) / 2 = 25.
                m.postTranslate(Math.round((viewWidth - bitmapWidth * s) / 2f), Math.round((viewHeight - bitmapHeight * s) / 2f));
                break;
            }
            case FIT_XY:
                // Stretches each axis on its own, so the aspect ratio can change.
                m.setScale(sx, sy);
                break;
            case MATRIX:
                m.set(matrix);
                break;
            default: {
                // The remaining types, FIT_START, FIT_END and FIT_CENTER, keep the aspect ratio
                // and align the image to the start, end or centre of the view.
                Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                m.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight), new RectF(0, 0, viewWidth, viewHeight), fit);
            }
        }
        return m;
    }

    /**
     * Alias of computeScaleMatrix.
     */
    public static Matrix computeMatrix(Matrix matrix, ImageView.ScaleType scaleType, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        return computeScaleMatrix(matrix, scaleType, viewWidth, viewHeight, bitmapWidth, bitmapHeight);
    }

    // ---- decoding
    public static Bitmap decodeFile(String path) {
        try {
            // BitmapFactory itself returns null when the file can't be decoded.
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Resources res, int resId) {
        try {
            return BitmapFactory.decodeResource(res, resId);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return decodeResource(context.getResources(), resId);
    }

    /** Decodes with the largest power-of-two subsampling that keeps both sides at least maxSide. */
    public static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // The bounds pass decodes no pixels; a non-positive size means the file could not be read
        // as an image.
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        int sample = 1;
        while (Math.min(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) sample *= 2;
        // This must be cleared, or the second pass would again return only the bounds.
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, o);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes the file and scales it so that its longer side is size pixels. */
    public static Bitmap decodeScaledFile(Context context, File file, int size) {
        Bitmap b = decodeSampled(file.getAbsolutePath(), size);
        if (b == null) return null;
        // Scales the longer side to exactly size, up or down: 2000x1500 with size 1000 gives s =
        // 0.5 and a 1000x750 result.
        float s = size / (float) Math.max(b.getWidth(), b.getHeight());
        // Math.max(1, ...) stops a very thin image from rounding a side down to 0, which
        // createScaledBitmap rejects.
        return scaleBitmap(b, Math.max(1, Math.round(b.getWidth() * s)), Math.max(1, Math.round(b.getHeight() * s)));
    }

    // ---- other
    public static void recycle(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps, so calling it twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }

    /** Saves as JPEG, creating parent directories. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) return false;
        OutputStream out = null;
        try {
            // Parent directories are created first so the stream can open. Any exception returns
            // false, and finally passes the stream to closeQuietly on every path, even when it is
            // still null.
            FileUtils.ensureParentDir(path);
            out = new FileOutputStream(path);
            // The result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        try {
            // The true filter flag makes the scaling smooth with bilinear filtering.
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Alias of scaleBitmap.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return scaleBitmap(bitmap, width, height);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        return com.velbedex.jinri.job.image.utils.BitmapUtils.toCircle(bitmap);
    }
}
