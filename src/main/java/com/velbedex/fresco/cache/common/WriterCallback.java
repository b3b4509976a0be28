package com.velbedex.fresco.cache.common;

import java.io.IOException;
import java.io.OutputStream;

/** Callback to write an arbitrary amount of data to the parameter OutputStream. */
public interface WriterCallback {
    /**
     * WriterCallbacks' implementations write into os without closing or flushing it.
     */
    public void write(OutputStream os) throws IOException;
}
