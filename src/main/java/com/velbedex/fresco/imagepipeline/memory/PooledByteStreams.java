/*
 * Copies one stream into another by calling ByteStreams.copy and returns its byte count; this
 * method closes neither stream.
 */
package com.velbedex.fresco.imagepipeline.memory;

import com.velbedex.fresco.common.internal.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PooledByteStreams {
    public long copy(InputStream from, OutputStream to) throws IOException {
        return ByteStreams.copy(from, to);
    }
}
