package com.velbedex.fresco.imagepipeline.decoder;

/** Progressive JPEG settings; the replacement pipeline decodes complete images only. */
public interface ProgressiveJpegConfig {
}
