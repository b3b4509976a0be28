/*
 * Callback interface receiving a transfer's callback, its result and the content length.
 */
package com.velbedex.jinri.utils;

public interface ProgressListener<T> {
    void onProgress(TransferCallback callback, T callbackResult, long contentLength);
}
