/*
 * Answers UNSET while the image size is unknown. It answers YES when the image is at least twice
 * the requested size on both sides or auto-rotate is on, and NO otherwise.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.common.util.TriState;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

/** Resizing happens while decoding; this tells whether a request would shrink the image. */
public class ResizeAndRotateProducer {
    static TriState shouldTransform(ImageRequest request, EncodedImage image) {
        if (image == null || image.getWidth() <= 0) return TriState.UNSET;
        ResizeOptions resize = request.getResizeOptions();
        // For example, 1000x800 against a 400x300 resize is a shrink, while 700x800 is not, since
        // 700 is below 800.
        boolean shrink = resize != null && resize.width > 0 && resize.height > 0
                && (image.getWidth() >= resize.width * 2 && image.getHeight() >= resize.height * 2);
        return shrink || request.isAutoRotateEnabled() ? TriState.YES : TriState.NO;
    }
}
