package com.velbedex.fresco.imagepipeline.memory;

import java.io.Closeable;

/** Immutable bytes; the first size() bytes of getBytes() are valid. */
public class PooledByteBuffer implements Closeable {
    private final byte[] mBytes;
    private final int mSize;

    public PooledByteBuffer(byte[] bytes, int size) {
        mBytes = bytes;
        mSize = size;
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public int size() {
        return mSize;
    }

    @Override
    public void close() {
    }
}
