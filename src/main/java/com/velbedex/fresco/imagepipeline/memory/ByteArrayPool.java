/*
 * get hands out the first pooled array at least as large as asked for, which may be longer than
 * needed, or else allocates exactly that size; release keeps at most eight.
 */
package com.velbedex.fresco.imagepipeline.memory;

import java.util.ArrayDeque;

/** Keeps a few released read buffers for reuse. */
public class ByteArrayPool {
    private final ArrayDeque<byte[]> mFree = new ArrayDeque<>();

    public synchronized byte[] get(int size) {
        for (byte[] b : mFree) {
            if (b.length >= size) {
                mFree.remove(b);
                return b;
            }
        }
        return new byte[size];
    }

    public synchronized void release(byte[] value) {
        if (mFree.size() < 8) mFree.push(value);
    }
}
