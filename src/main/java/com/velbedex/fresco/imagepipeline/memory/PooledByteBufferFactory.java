/*
 * Makes output streams that start at 16 KiB by default or at the given capacity, raised to at
 * least 32.
 */
package com.velbedex.fresco.imagepipeline.memory;

public class PooledByteBufferFactory {
    public PooledByteBufferOutputStream newOutputStream() {
        return new PooledByteBufferOutputStream(16 * 1024);
    }

    public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
        return new PooledByteBufferOutputStream(initialCapacity);
    }
}
