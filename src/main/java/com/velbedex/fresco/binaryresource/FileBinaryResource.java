/*
 * Exposes one file as a binary resource: a fresh stream is opened on each call, and read loads the
 * whole file into memory.
 */
package com.velbedex.fresco.binaryresource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBinaryResource implements BinaryResource {
    private final File mFile;

    public FileBinaryResource(File file) {
        mFile = file;
    }

    public static FileBinaryResource createOrNull(File file) {
        return file != null ? new FileBinaryResource(file) : null;
    }

    public File getFile() {
        return mFile;
    }

    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(mFile);
    }

    @Override
    public byte[] read() throws IOException {
        // The buffer is sized from the file length when read starts and the loop stops at end of
        // stream, so a file that shrank leaves trailing zero bytes and one that grew is cut off.
        byte[] bytes = new byte[(int) mFile.length()];
        try (InputStream in = openStream()) {
            int off = 0, n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) off += n;
        }
        return bytes;
    }

    @Override
    public long size() {
        return mFile != null ? mFile.length() : 0;
    }

    @Override
    public long tempSize() {
        return 0;
    }
}
