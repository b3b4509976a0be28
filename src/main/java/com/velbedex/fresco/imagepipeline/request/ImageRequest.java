/*
 * Read-only view of an ImageRequestBuilder. Each getter reads the builder's fields at call time,
 * and some add fallbacks or derive their value instead of returning a stored one.
 */
package com.velbedex.fresco.imagepipeline.request;

import android.net.Uri;

import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.fresco.imagepipeline.common.ImageDecodeOptions;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;

public class ImageRequest {
    /** Whether partial downloads are kept and resumed. */
    private static boolean sSupportContinueLast = false;

    public enum ImageType {
        /** Goes to the small-image disk cache. */
        SMALL,
        DEFAULT
    }

    public enum RequestLevel {
        /**
         * Values grow from full fetch to bitmap memory cache, so producers compare levels
         * numerically, as EncodedMemoryCacheProducer does against 3.
         */
        FULL_FETCH(1), DISK_CACHE(2), ENCODED_MEMORY_CACHE(3), BITMAP_MEMORY_CACHE(4);

        private final int mValue;

        RequestLevel(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * The builder is kept, not copied, so builder setters called after build() still show through
     * this request.
     */
    private final ImageRequestBuilder b;

    ImageRequest(ImageRequestBuilder builder) {
        b = builder;
    }

    public static boolean isIsSupportContinuelast() {
        return sSupportContinueLast;
    }

    public Uri getSourceUri() {
        return b.mSourceUri;
    }

    public ImageType getImageType() {
        return b.mImageType;
    }

    /**
     * Derived from the source scheme alone: only http and https, in any letter case, enable the
     * disk cache, so a file or res uri gives false.
     */
    public boolean isDiskCacheEnabled() {
        String scheme = b.mSourceUri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public ResizeOptions getResizeOptions() {
        return b.mResizeOptions;
    }

    public ImageDecodeOptions getImageDecodeOptions() {
        // Falls back to the library defaults when the builder's decode options were set to null.
        return b.mDecodeOptions != null ? b.mDecodeOptions : ImageDecodeOptions.defaults();
    }

    public Priority getPriority() {
        return b.mPriority;
    }

    public Postprocessor getPostprocessor() {
        return b.mPostprocessor;
    }

    public boolean isAutoRotateEnabled() {
        return b.mAutoRotate;
    }

    public String getCustomizeTag() {
        return b.mCustomizeTag;
    }

    public boolean isShowProcess() {
        return b.mShowProcess;
    }

    public boolean isContinueLastEnabled() {
        return b.mContinueLast;
    }

    public boolean isCheckHead() {
        return b.mCheckHead;
    }

    public boolean isEnableWebp() {
        return b.mEnableWebp;
    }

    public RoundingParams getRoundingParams() {
        return b.mRoundingParams;
    }

    public int getAnimateLoopCount() {
        return b.mAnimateLoopCount;
    }

    public RequestLevel getLowestPermittedRequestLevel() {
        // Always FULL_FETCH, whatever the builder holds.
        return RequestLevel.FULL_FETCH;
    }
}
