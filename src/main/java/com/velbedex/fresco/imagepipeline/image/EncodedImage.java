/*
 * Wraps a reference to a byte buffer and measures width and height lazily, with one bounds-only
 * decode the first time either is asked for. cloneOrNull shares the same bytes through a cloned
 * reference and copies the cached size and the save flag, so each holder closes its own reference.
 * Readers use getBytes together with getSize, or getInputStream.
 */
package com.velbedex.fresco.imagepipeline.image;

import android.graphics.BitmapFactory;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

/** Encoded image bytes as fetched or read from disk. */
public class EncodedImage implements Closeable {
    private final CloseableReference<PooledByteBuffer> mRef;
    /**
     * -1 means not yet measured; readSize fills both together.
     */
    private int mWidth = -1, mHeight = -1;
    private boolean mSaveAfterTransform;

    public EncodedImage(CloseableReference<PooledByteBuffer> ref) {
        mRef = ref;
    }

    public static EncodedImage cloneOrNull(EncodedImage image) {
        // Returns null for a null image or one whose reference is no longer valid.
        if (!isValid(image)) return null;
        EncodedImage clone = new EncodedImage(image.mRef.clone());
        clone.mWidth = image.mWidth;
        clone.mHeight = image.mHeight;
        clone.mSaveAfterTransform = image.mSaveAfterTransform;
        return clone;
    }

    public static boolean isValid(EncodedImage image) {
        return image != null && CloseableReference.isValid(image.mRef);
    }

    public static void closeSafely(EncodedImage image) {
        if (image != null) image.close();
    }

    @Override
    public void close() {
        CloseableReference.closeSafely(mRef);
    }

    public CloseableReference<PooledByteBuffer> getByteBufferRef() {
        // Returns a cloned reference that the caller owns and must close, not the one held here.
        return CloseableReference.cloneOrNull(mRef);
    }

    public byte[] getBytes() {
        return mRef.get().getBytes();
    }

    public int getSize() {
        return mRef.get().size();
    }

    public InputStream getInputStream() {
        PooledByteBuffer buffer = mRef.get();
        // Limited to size bytes because the backing array may be longer.
        return new ByteArrayInputStream(buffer.getBytes(), 0, buffer.size());
    }

    private void readSize() {
        // Skips the decode once measured. If the bytes cannot be decoded, BitmapFactory leaves
        // outWidth at -1, so the measurement is tried again on the next call.
        if (mWidth >= 0) return;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(getBytes(), 0, getSize(), o);
        mWidth = o.outWidth;
        mHeight = o.outHeight;
    }

    public int getWidth() {
        readSize();
        return mWidth;
    }

    public int getHeight() {
        readSize();
        return mHeight;
    }

    /** True when the image was resized on its way and the resized bytes should go to disk. */
    public boolean shouldSaveAfterTransform() {
        return mSaveAfterTransform;
    }

    public void setShouldSaveAfterTransform(boolean value) {
        mSaveAfterTransform = value;
    }
}
