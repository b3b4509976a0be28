/*
 * Driven by a producer with results, where isLast marks the final one, or with a failure, a
 * cancellation or progress.
 */
package com.velbedex.fresco.imagepipeline.producers;

public interface Consumer<T> {
    void onNewResult(T newResult, boolean isLast);

    void onFailure(Throwable t);

    void onCancellation();

    /** progress 0..1 and the bytes done / total. */
    void onProgressUpdate(float progress, int imageStepPercent, int totalPercent);
}
