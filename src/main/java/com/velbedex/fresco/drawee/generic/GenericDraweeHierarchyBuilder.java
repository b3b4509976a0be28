/*
 * Collects appearance settings for a GenericDraweeHierarchy through chained setters, each storing
 * one value and returning the same builder. build hands the builder itself to the hierarchy's
 * constructor, which can read the package-private fields directly. Unset fields keep their
 * defaults: a fade duration of 300, no drawables, centre-inside scaling for placeholder, progress
 * bar and failure, centre-crop for the actual image, and no rounding.
 */
package com.velbedex.fresco.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.velbedex.fresco.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
    final Resources mResources;
    int mFadeDuration = 300;
    /**
     * All three start null, so a builder with no setters called gives a hierarchy with none of
     * them.
     */
    Drawable mPlaceholder, mProgressBar, mFailure;
    ScalingUtils.ScaleType mPlaceholderScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    ScalingUtils.ScaleType mProgressBarScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    ScalingUtils.ScaleType mFailureScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    ScalingUtils.ScaleType mActualScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    RoundingParams mRoundingParams;

    public GenericDraweeHierarchyBuilder(Resources resources) {
        mResources = resources;
    }

    public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
        mFadeDuration = fadeDuration;
        return this;
    }

    /**
     * Leaves mPlaceholderScaleType unchanged, so a scale type from an earlier two-argument call
     * still applies.
     */
    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable) {
        mPlaceholder = drawable;
        return this;
    }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        mPlaceholder = drawable;
        mPlaceholderScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setProgressBarImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        mProgressBar = drawable;
        mProgressBarScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        mFailure = drawable;
        mFailureScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        mActualScaleType = scaleType;
        return this;
    }

    public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
        mRoundingParams = roundingParams;
        return this;
    }

    /**
     * Each call constructs a new hierarchy from the builder's fields as they are at that moment.
     */
    public GenericDraweeHierarchy build() {
        return new GenericDraweeHierarchy(this);
    }
}
