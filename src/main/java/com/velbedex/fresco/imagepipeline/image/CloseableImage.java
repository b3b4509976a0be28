package com.velbedex.fresco.imagepipeline.image;

import java.io.Closeable;

/** A decoded image. Closing only marks it closed: the memory cache may still hand it out. */
public abstract class CloseableImage implements Closeable, ImageInfo {
    private volatile boolean mClosed;

    @Override
    public void close() {
        mClosed = true;
    }

    public boolean isClosed() {
        return mClosed;
    }

    public abstract int getSizeInBytes();
}
