/*
 * Every option is read live from the producer context and its ImageRequest at call time, not
 * copied, so priority or intermediate-result changes on the context show up here. The cancel flag
 * is volatile, so a fetch thread sees a cancel set from another thread.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

/** Fetch state carrying the fork's request options to the HTTP engine. */
public class CustomizeFetchState extends FetchState {
    private volatile boolean mCancelled;

    public CustomizeFetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        super(consumer, context);
    }

    private ImageRequest request() {
        return getContext().getImageRequest();
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    public Priority getPriority() {
        return getContext().getPriority();
    }

    /** Bytes already on disk from an earlier partial download; 0 or less fetches everything. */
    public int getRange() {
        // Only a SettableProducerContext supplies an offset; any other context yields -1.
        return getContext() instanceof SettableProducerContext ? ((SettableProducerContext) getContext()).range() : -1;
    }

    public boolean isCheckErrorHead() {
        return request().isCheckHead();
    }

    public boolean isContinueLastEnable() {
        return request().isContinueLastEnabled();
    }

    public boolean isShouIntermediate() {
        return getContext().isIntermediateResultExpected();
    }

    public boolean isShowProcess() {
        return request().isShowProcess();
    }
}
