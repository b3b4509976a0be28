/*
 * Fluent builder that collects the main and low-res requests, caller context, autoplay flag and
 * listener; build turns the current values into a new controller, so one builder can produce
 * several controllers.
 */
package com.velbedex.fresco.drawee.backends.pipeline;

import com.velbedex.fresco.drawee.controller.AbstractDraweeController;
import com.velbedex.fresco.drawee.controller.ControllerListener;
import com.velbedex.fresco.drawee.interfaces.DraweeController;
import com.velbedex.fresco.imagepipeline.image.ImageInfo;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private ImageRequest mRequest, mLowResRequest;
    private Object mCallerContext;
    /**
     * Defaults to false, so animated images wait for an explicit start.
     */
    private boolean mAutoPlay;
    /**
     * May stay null; the controller then uses a listener that does nothing.
     */
    private ControllerListener<? super ImageInfo> mListener;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        mRequest = request;
        return this;
    }

    /** Shown until the main image arrives. */
    public PipelineDraweeControllerBuilder setLowResImageRequest(ImageRequest request) {
        mLowResRequest = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setCallerContext(Object callerContext) {
        mCallerContext = callerContext;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        mListener = listener;
        return this;
    }

    /** The view releases the old controller when the new one is set. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        // The argument is ignored and the builder is returned unchanged.
        return this;
    }

    public AbstractDraweeController build() {
        // Unset fields pass as null or false; the controller takes rounding and loop count from
        // the request.
        return new PipelineDraweeController(mRequest, mLowResRequest, mCallerContext, mAutoPlay, mListener);
    }
}
