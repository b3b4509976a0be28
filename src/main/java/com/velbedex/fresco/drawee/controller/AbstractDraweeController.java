/*
 * Ties one load to a hierarchy: attaching submits a fetch and detaching drops an unfinished one.
 * submit resets the hierarchy and subscribes, on the UI-thread executor, to an optional low-res
 * source and to the main source. The main callbacks ignore any source that is no longer current,
 * so a released or replaced load cannot change the view. The controller holds its own clone of the
 * final image reference until release or until a newer final image replaces it.
 */
package com.velbedex.fresco.drawee.controller;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velbedex.fresco.common.executors.UiThreadImmediateExecutorService;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.datasource.BaseDataSubscriber;
import com.velbedex.fresco.datasource.DataSource;
import com.velbedex.fresco.datasource.DataSubscriber;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.fresco.drawee.interfaces.DraweeController;
import com.velbedex.fresco.drawee.interfaces.DraweeHierarchy;
import com.velbedex.fresco.imagepipeline.animated.base.AnimatedDrawable;
import com.velbedex.fresco.imagepipeline.image.CloseableAnimatedImage;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.CloseableStaticBitmap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads an image into a hierarchy when attached: placeholder and progress first, an optional
 * low-res image, then the final image (faded in) or the failure image; the listener hears each step.
 */
public abstract class AbstractDraweeController implements DraweeController {
    private static final AtomicInteger sIds = new AtomicInteger();
    /**
     * Unique per instance, such as controller_1 or controller_2, and used as the id in listener
     * calls.
     */
    private final String mId = "controller_" + sIds.incrementAndGet();
    private final Object mCallerContext;
    private final boolean mAutoPlay;
    @SuppressWarnings("rawtypes")
    private final ControllerListener mListener;
    private final RoundingParams mRoundingParams;
    private final int mLoopCount;
    private GenericDraweeHierarchy mHierarchy;
    private DataSource<CloseableReference<CloseableImage>> mDataSource;
    /**
     * The controller's own clone of the final image, closed on release or when a newer final image
     * replaces it.
     */
    private CloseableReference<CloseableImage> mImage;
    /**
     * Set once the final image is shown, so that a late low-res result cannot cover it.
     */
    private boolean mFinalSet;

    protected AbstractDraweeController(Object callerContext, boolean autoPlay, ControllerListener<?> listener,
                                       RoundingParams roundingParams, int loopCount) {
        mCallerContext = callerContext;
        mAutoPlay = autoPlay;
        // A no-op listener stands in for null, so callbacks need no null checks.
        mListener = listener != null ? listener : new BaseControllerListener<Object>();
        mRoundingParams = roundingParams;
        mLoopCount = loopCount;
    }

    protected abstract DataSource<CloseableReference<CloseableImage>> getDataSource();

    protected abstract DataSource<CloseableReference<CloseableImage>> getLowResDataSource();

    public Object getCallerContext() {
        return mCallerContext;
    }

    @Override
    public DraweeHierarchy getHierarchy() {
        return mHierarchy;
    }

    @Override
    public void setHierarchy(DraweeHierarchy hierarchy) {
        if (hierarchy == mHierarchy) return;
        // Moving to a new hierarchy cancels the load meant for the old one; the next attach starts
        // over.
        release();
        mHierarchy = (GenericDraweeHierarchy) hierarchy;
    }

    @Override
    public void onAttach() {
        // A load that is running or finished is not restarted, and nothing loads without a
        // hierarchy.
        if (mDataSource != null || mHierarchy == null) return;
        submit();
    }

    @Override
    public void onDetach() {
        // A finished load is kept across detach, so reattaching shows it without a new fetch.
        if (mDataSource != null && !mDataSource.isFinished()) release();
    }

    private void release() {
        if (mDataSource == null) return;
        mDataSource.close();
        mDataSource = null;
        CloseableReference.closeSafely(mImage);
        mImage = null;
        mListener.onRelease(mId);
    }

    @SuppressWarnings("unchecked")
    private void submit() {
        final GenericDraweeHierarchy hierarchy = mHierarchy;
        // Rounding from the request replaces the hierarchy's own rounding before the reset.
        if (mRoundingParams != null) hierarchy.setRoundingParams(mRoundingParams);
        hierarchy.reset();
        mFinalSet = false;
        mListener.onSubmit(mId, mCallerContext);
        final DataSource<CloseableReference<CloseableImage>> lowRes = getLowResDataSource();
        if (lowRes != null) {
            // Because this is a BaseDataSubscriber, the low-res source is closed once it finishes;
            // the controller keeps no reference to it.
            lowRes.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                    CloseableReference<CloseableImage> ref = ds.getResult();
                    // A low-res result is dropped once the final image is set or the hierarchy has
                    // changed; otherwise it is shown without a fade.
                    if (ref == null || mFinalSet || hierarchy != mHierarchy) return;
                    hierarchy.setImage(createDrawable(ref.get()), true);
                    mListener.onIntermediateImageSet(mId, ref.get());
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                    mListener.onIntermediateImageFailed(mId, ds.getFailureCause());
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
        final DataSource<CloseableReference<CloseableImage>> dataSource = getDataSource();
        mDataSource = dataSource;
        // Read before subscribing: a result that is already present is shown without a fade.
        final boolean immediate = dataSource.hasResult();
        // This subscriber does not close the main source; the source stays open until release.
        dataSource.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResult(DataSource<CloseableReference<CloseableImage>> ds) {
                // Callbacks from a released or replaced source, and intermediate results, are
                // ignored; only the last result is shown.
                if (ds != mDataSource || !ds.isFinished()) return;
                CloseableReference<CloseableImage> ref = ds.getResult();
                // A finished source with no result is treated as a failure.
                if (ref == null) {
                    onFailure(ds);
                    return;
                }
                mFinalSet = true;
                // The previous clone is closed before a clone of the new image is kept, so only
                // one extra share is held at a time.
                CloseableReference.closeSafely(mImage);
                mImage = ref.clone();
                Drawable drawable = createDrawable(ref.get());
                hierarchy.setImage(drawable, immediate);
                Animatable animatable = drawable instanceof Animatable ? (Animatable) drawable : null;
                // Animations start only when autoplay was requested; the listener still receives
                // the animatable and can start it later.
                if (animatable != null && mAutoPlay) animatable.start();
                mListener.onFinalImageSet(mId, ref.get(), animatable);
            }

            @Override
            public void onFailure(DataSource<CloseableReference<CloseableImage>> ds) {
                if (ds != mDataSource) return;
                hierarchy.setFailure();
                mListener.onFailure(mId, ds.getFailureCause());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> ds) {
            }

            @Override
            public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> ds) {
                // Progress from a source that is no longer current is dropped; the fraction, bytes
                // loaded and total go to the hierarchy and the listener.
                if (ds != mDataSource) return;
                hierarchy.setProgress(ds.getProgress());
                mListener.onProgressUpdate(mId, ds.getProgress(), ds.getProgressSize(), ds.getDataSize());
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private Drawable createDrawable(CloseableImage image) {
        // An animated image becomes an AnimatedDrawable over its bytes, using the request's loop
        // count; any other image must be a CloseableStaticBitmap, or the cast throws.
        if (image instanceof CloseableAnimatedImage) {
            return new AnimatedDrawable(((CloseableAnimatedImage) image).getBytes(), mLoopCount);
        }
        return new BitmapDrawable(mHierarchy.getResources(), ((CloseableStaticBitmap) image).getUnderlyingBitmap());
    }
}
