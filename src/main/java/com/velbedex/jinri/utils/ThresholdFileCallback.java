/*
 * Adapts ProgressListener to File results. The final onProgress may report a fixed value to the
 * transfer callback, then hands control to the subclass through onProgressFile on every call.
 */
package com.velbedex.jinri.utils;

import java.io.File;

/**
 * Reports reportValue when the content length exceeds minLength.
 */
public abstract class ThresholdFileCallback implements ProgressListener<File> {

    private static long MIN_THRESHOLD = 100;

    private long minLength;
    private long reportValue;

    public ThresholdFileCallback(long minLength, long reportValue) {
        // Lengths below 100 are raised to 100, so minLength 40 becomes 100 and contents of 100
        // bytes or fewer never trigger a report.
        this.minLength = minLength < MIN_THRESHOLD ? MIN_THRESHOLD : minLength;
        this.reportValue = reportValue;
    }

    @Override
    public final void onProgress(TransferCallback callback, File callbackResult, long contentLength) {
        // The comparison is strict, so a length equal to minLength is not reported.
        if (contentLength > minLength)
            callback.onReport(reportValue);

        onProgressFile(callback, callbackResult);
    }

    protected abstract void onProgressFile(TransferCallback callback, File callbackResult);
}
