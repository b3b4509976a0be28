/*
 * Mutable builder for ImageRequest. Static factories set the source uri, setters return this for
 * chaining, and build wraps the builder itself, so later changes to this builder also change every
 * request built from it.
 */
package com.velbedex.fresco.imagepipeline.request;

import android.net.Uri;

import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.fresco.imagepipeline.common.ImageDecodeOptions;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
    Uri mSourceUri;
    /**
     * Null means no resize, and ResizeAndRotateProducer needs a positive width and height here
     * before it counts a request as a shrink.
     */
    ResizeOptions mResizeOptions;
    /**
     * Defaults are the library decode options, HIGH priority, WebP enabled and image type DEFAULT;
     * every other field starts at null, false or 0.
     */
    ImageDecodeOptions mDecodeOptions = ImageDecodeOptions.defaults();
    Priority mPriority = Priority.HIGH;
    Postprocessor mPostprocessor;
    /**
     * Auto-rotate makes ResizeAndRotateProducer.shouldTransform answer YES for any image of known
     * size.
     */
    boolean mAutoRotate;
    boolean mLocalThumbnailPreviews;
    String mCustomizeTag;
    boolean mShowProcess;
    boolean mContinueLast;
    boolean mCheckHead;
    boolean mEnableWebp = true;
    RoundingParams mRoundingParams;
    int mAnimateLoopCount;
    ImageRequest.ImageType mImageType = ImageRequest.ImageType.DEFAULT;

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        ImageRequestBuilder b = new ImageRequestBuilder();
        b.mSourceUri = uri;
        // The uri is not checked, and a null source makes ImageRequest.isDiskCacheEnabled throw
        // when it reads the scheme.
        return b;
    }

    /** res:///id, read from the app's resources. */
    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        // The id becomes the uri path, and LocalFetchProducer reads it back with
        // getLastPathSegment, so id 42 opens raw resource 42.
        return newBuilderWithSource(new Uri.Builder().scheme("res").path(String.valueOf(resId)).build());
    }

    public ImageRequestBuilder setResizeOptions(ResizeOptions value) {
        mResizeOptions = value;
        return this;
    }

    public ImageRequestBuilder setImageDecodeOptions(ImageDecodeOptions value) {
        mDecodeOptions = value;
        return this;
    }

    public ImageRequestBuilder setRequestPriority(Priority value) {
        mPriority = value;
        return this;
    }

    public ImageRequestBuilder setPostprocessor(Postprocessor value) {
        mPostprocessor = value;
        return this;
    }

    public ImageRequestBuilder setAutoRotateEnabled(boolean value) {
        mAutoRotate = value;
        return this;
    }

    public ImageRequestBuilder setLocalThumbnailPreviewsEnabled(boolean value) {
        mLocalThumbnailPreviews = value;
        return this;
    }

    /** Second part of the cache key and file name, so one url can be cached in several forms. */
    public ImageRequestBuilder setCustomizeTag(String value) {
        mCustomizeTag = value;
        return this;
    }

    public ImageRequestBuilder setmShowProcess(boolean value) {
        mShowProcess = value;
        return this;
    }

    public ImageRequestBuilder setmIsContinueLastEnabled(boolean value) {
        mContinueLast = value;
        return this;
    }

    public ImageRequestBuilder setCheckHead(boolean value) {
        mCheckHead = value;
        return this;
    }

    public ImageRequestBuilder setEnableWebp(boolean value) {
        mEnableWebp = value;
        return this;
    }

    public ImageRequestBuilder setRoundingParams(RoundingParams value) {
        mRoundingParams = value;
        return this;
    }

    /** How often an animation plays; 0 loops forever. */
    public ImageRequestBuilder setAnimateLoopCount(int value) {
        mAnimateLoopCount = value;
        return this;
    }

    public ImageRequestBuilder setImageType(ImageRequest.ImageType value) {
        // Null resets the type to DEFAULT, so the type is never null.
        mImageType = value != null ? value : ImageRequest.ImageType.DEFAULT;
        return this;
    }

    public ImageRequest build() {
        return new ImageRequest(this);
    }
}
