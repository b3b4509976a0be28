/*
 * Copies a stream to its end through an 8 KB buffer and returns the number of bytes copied;
 * neither stream is closed.
 */
package com.velbedex.fresco.common.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteStreams {
    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = from.read(buf)) != -1) {
            to.write(buf, 0, n);
            total += n;
        }
        return total;
    }
}
