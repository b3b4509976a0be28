package com.velbedex.fresco.cache.common;

import com.velbedex.fresco.common.internal.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Utility methods for dealing with {@link WriterCallback}. */
public class WriterCallbacks {
    /**
     * Transfers bytes from source directly to the output buffer.
     * @param source InputStream to use when writing.
     */

    public static WriterCallback from(final InputStream source) {
        // Reading waits until write runs, and the stream is not reset, so a second write gets only
        // what is left.
        return new WriterCallback() {
            @Override
            public void write(OutputStream os) throws IOException {
                ByteStreams.copy(source, os);
            }
        };
    }

    public static WriterCallback from(final byte[] source) {
        return new WriterCallback() {
            @Override
            public void write(OutputStream os) throws IOException {
                // The array is not copied here, so changes made before write runs are what get
                // written.
                os.write(source);
            }
        };
    }

}
