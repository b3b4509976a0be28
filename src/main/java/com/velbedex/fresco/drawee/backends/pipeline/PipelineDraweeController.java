/*
 * Controller that asks the global image pipeline for a decoded image for each of its requests,
 * passing its caller context along; it supplies the two data sources that the base controller
 * consumes.
 */
package com.velbedex.fresco.drawee.backends.pipeline;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.datasource.DataSource;
import com.velbedex.fresco.drawee.controller.AbstractDraweeController;
import com.velbedex.fresco.drawee.controller.ControllerListener;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.ImageInfo;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

/** Loads its request(s) through the image pipeline. */
public class PipelineDraweeController extends AbstractDraweeController {
    private final ImageRequest mRequest, mLowResRequest;

    PipelineDraweeController(ImageRequest request, ImageRequest lowResRequest, Object callerContext,
                             boolean autoPlay, ControllerListener<? super ImageInfo> listener) {
        // Rounding and animation loop count come from the main request; with no request they are
        // null and 0.
        super(callerContext, autoPlay, listener, request != null ? request.getRoundingParams() : null,
                request != null ? request.getAnimateLoopCount() : 0);
        mRequest = request;
        mLowResRequest = lowResRequest;
    }

    @Override
    protected DataSource<CloseableReference<CloseableImage>> getDataSource() {
        // Each call starts a new fetch; the base controller calls this once per submit.
        return Fresco.getImagePipeline().fetchDecodedImage(mRequest, getCallerContext());
    }

    @Override
    protected DataSource<CloseableReference<CloseableImage>> getLowResDataSource() {
        // With no low-res request there is no low-res source, and the base controller then skips
        // that step.
        return mLowResRequest == null ? null : Fresco.getImagePipeline().fetchDecodedImage(mLowResRequest, getCallerContext());
    }
}
