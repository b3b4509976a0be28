/*
 * A growable in-memory stream whose contents become a PooledByteBuffer; close does nothing.
 */
package com.velbedex.fresco.imagepipeline.memory;

import java.io.ByteArrayOutputStream;

public class PooledByteBufferOutputStream extends ByteArrayOutputStream {
    public PooledByteBufferOutputStream(int initialCapacity) {
        super(Math.max(initialCapacity, 32));
    }

    /** Copies the bytes written so far. */
    public synchronized PooledByteBuffer toByteBuffer() {
        // The copy is exactly count bytes long, so the buffer's size equals its array length.
        return new PooledByteBuffer(toByteArray(), count);
    }

    @Override
    public void close() {
    }
}
