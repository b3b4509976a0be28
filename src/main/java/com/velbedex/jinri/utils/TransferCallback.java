package com.velbedex.jinri.utils;

import java.io.IOException;

/**
 *
 * @param <T> CallbackResult
 */
public interface TransferCallback<U, T> {

    /**
     * U is the url type, and T is the result type given to the listener.
     */
    void start(U url, boolean cacheEnv, ProgressListener<T> listener)
            throws IOException;

    /**
     * Report progress.
     *
     * @param prog Current progress.
     */
    void onReport(long prog);
}
