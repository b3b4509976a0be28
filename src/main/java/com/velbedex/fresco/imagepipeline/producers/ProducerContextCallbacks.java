/*
 * Hooks registered on a context to hear of cancellation or of changed prefetch,
 * intermediate-result or priority settings.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.common.Priority;

public interface ProducerContextCallbacks {
    void onCancellationRequested();

    void onIsPrefetchChanged();

    void onIsIntermediateResultExpectedChanged();

    void onPriorityChanged(Priority priority);
}
