/*
 * No-op version of every ProducerContextCallbacks method, so a subclass overrides only the events
 * it handles, such as cancellation.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.common.Priority;

public class BaseProducerContextCallbacks implements ProducerContextCallbacks {
    @Override
    public void onCancellationRequested() {
    }

    @Override
    public void onIsPrefetchChanged() {
    }

    @Override
    public void onIsIntermediateResultExpectedChanged() {
    }

    @Override
    public void onPriorityChanged(Priority priority) {
    }
}
