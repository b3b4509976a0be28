/*
 * Per-request state shared by producers: the image request, the id used in listener events, the
 * listener, priority and prefetch flags, and callback registration.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

public interface ProducerContext {
    ImageRequest getImageRequest();

    String getId();

    ProducerListener getListener();

    Object getCallerContext();

    ImageRequest.RequestLevel getLowestPermittedRequestLevel();

    boolean isPrefetch();

    Priority getPriority();

    boolean isIntermediateResultExpected();

    void addCallbacks(ProducerContextCallbacks callbacks);
}
