/*
 * Producer context whose prefetch flag, intermediate-result expectation and priority can be
 * changed after it is built, plus a plain integer range slot. Each setter first updates its value
 * without callbacks and then hands what that step returned to the matching notify method.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

public abstract class SettableProducerContext extends BaseProducerContext {
    /**
     * Stays -1 until setRange is called, and no range checks are made here.
     */
    private int mRange = -1;

    public SettableProducerContext(ImageRequest imageRequest, String id, ProducerListener producerListener, Object callerContext,
                                   ImageRequest.RequestLevel lowestPermittedRequestLevel, boolean isPrefetch, boolean isIntermediateResultExpected,
                                   Priority priority) {
        super(imageRequest, id, producerListener, callerContext, lowestPermittedRequestLevel, isPrefetch, isIntermediateResultExpected, priority);
    }

    public void setIsPrefetch(boolean isPrefetch) {
        this.callOnIsPrefetchChanged(this.setIsPrefetchNoCallbacks(isPrefetch));
    }

    public void setIsIntermediateResultExpected(boolean isIntermediateResultExpected) {
        this.callOnIsIntermediateResultExpectedChanged(this.setIsIntermediateResultExpectedNoCallbacks(isIntermediateResultExpected));
    }

    public void setPriority(Priority priority) {
        // Unlike the other two setters, this one also passes the new priority itself along with
        // the result of the update.
        this.callOnPriorityChanged(this.setPriorityNoCallbacks(priority), priority);
    }

    public int range() {
        return this.mRange;
    }

    public void setRange(int range) {
        this.mRange = range;
    }
}
