/*
 * Reads the image bounds first. It then either keeps a GIF's bytes as an animated image, or picks
 * a power-of-two sample size from the request's resize options and decodes a bitmap. That bitmap
 * may then be turned by the file's EXIF orientation and passed through the request's
 * postprocessor. A bitmap that cannot be decoded becomes an IllegalStateException.
 */
package com.velbedex.fresco.imagepipeline.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imageformat.ImageFormat;
import com.velbedex.fresco.imageformat.ImageFormatChecker;
import com.velbedex.fresco.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;
import com.velbedex.fresco.imagepipeline.image.CloseableAnimatedImage;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.CloseableStaticBitmap;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

import java.util.Arrays;

/** Decodes with BitmapFactory; a GIF stays encoded as an animated image unless only its first frame is wanted. */
public class ImageDecoder {
    private final PlatformBitmapFactory mBitmapFactory;

    public ImageDecoder(PlatformBitmapFactory bitmapFactory) {
        mBitmapFactory = bitmapFactory;
    }

    public CloseableImage decode(EncodedImage image, ImageRequest request) {
        byte[] bytes = image.getBytes();
        int size = image.getSize();
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; both the
        // GIF size and the sample choice use them.
        BitmapFactory.decodeByteArray(bytes, 0, size, o);
        if (ImageFormatChecker.getImageFormat(bytes, size) == ImageFormat.GIF
                && !request.getImageDecodeOptions().needFirstFrameOnly) {
            // Copies only the first size bytes, since the buffer's array may be longer than its
            // valid data.
            return new CloseableAnimatedImage(Arrays.copyOf(bytes, size), o.outWidth, o.outHeight);
        }
        ResizeOptions resize = request.getResizeOptions();
        int sample = 1;
        // With no resize options, or a width or height of zero or less, the sample stays 1 and the
        // image is decoded at full size.
        if (resize != null && resize.width > 0 && resize.height > 0) {
            // Doubles while the image halved once more still covers the target in both dimensions,
            // e.g. 4000x3000 for 1000x700: 2000x1500 and 1000x750 fit, 500 is too narrow, so the
            // sample is 4 and the bitmap is 1000x750.
            while (o.outWidth / (sample * 2) >= resize.width && o.outHeight / (sample * 2) >= resize.height) {
                sample *= 2;
            }
        }
        // New options so that inJustDecodeBounds is off and pixels are really decoded.
        o = new BitmapFactory.Options();
        o.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, size, o);
        if (bitmap == null) throw new IllegalStateException("cannot decode " + request.getSourceUri());
        // EXIF is read from the URI's path, so rotation applies only to file: sources.
        if (request.isAutoRotateEnabled() && "file".equals(request.getSourceUri().getScheme())) {
            bitmap = rotate(bitmap, request.getSourceUri().getPath());
        }
        if (request.getPostprocessor() != null) {
            // The postprocessor's bitmap replaces the decoded one in the result.
            CloseableReference<Bitmap> ref = request.getPostprocessor().process(bitmap, mBitmapFactory);
            bitmap = ref.get();
        }
        return new CloseableStaticBitmap(bitmap);
    }

    /**
     * EXIF rotate 90, 180 and 270 become degrees. Any other value, including a missing tag read as
     * 0, or any failure while reading EXIF, returns the input bitmap unchanged.
     */
    private static Bitmap rotate(Bitmap bitmap, String path) {
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (Exception e) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // A filtered copy; for 90 and 270 its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
