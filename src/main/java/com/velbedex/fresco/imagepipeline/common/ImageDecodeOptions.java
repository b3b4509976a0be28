/*
 * Immutable decode settings made through Builder; the only option is needFirstFrameOnly, which is
 * false unless set.
 */
package com.velbedex.fresco.imagepipeline.common;

public class ImageDecodeOptions {
    /**
     * Built once when the class loads, so every defaults() call returns this one shared instance.
     */
    private static final ImageDecodeOptions DEFAULTS = newBuilder().build();

    /** Decode only the first frame of an animated image, as a still bitmap. */
    public final boolean needFirstFrameOnly;

    ImageDecodeOptions(Builder b) {
        needFirstFrameOnly = b.needFirstFrameOnly;
    }

    public static ImageDecodeOptions defaults() {
        return DEFAULTS;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private boolean needFirstFrameOnly;

        public Builder setNeedFirstFrameOnly(boolean value) {
            needFirstFrameOnly = value;
            return this;
        }

        public ImageDecodeOptions build() {
            return new ImageDecodeOptions(this);
        }
    }
}
