/*
 * Holds a GIF's encoded bytes and the width and height measured by the decoder; its size in bytes
 * is the encoded length, not the size of a decoded frame.
 */
package com.velbedex.fresco.imagepipeline.image;

/** An animated (GIF) image, kept encoded; frames are decoded while it plays. */
public class CloseableAnimatedImage extends CloseableImage {
    private final byte[] mBytes;
    private final int mWidth, mHeight;

    public CloseableAnimatedImage(byte[] bytes, int width, int height) {
        mBytes = bytes;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getBytes() {
        return mBytes;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getSizeInBytes() {
        return mBytes.length;
    }
}
