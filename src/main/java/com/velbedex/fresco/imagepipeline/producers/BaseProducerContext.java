/*
 * Holds one request's fixed settings, three mutable ones (prefetch, intermediate results expected
 * and priority) guarded by this object's lock, and the callbacks that producers register. cancel
 * marks the context cancelled once and notifies a snapshot of the callbacks outside the lock. A
 * callback can therefore call back into the context without deadlock. Changing a setting takes two
 * steps: a set...NoCallbacks method changes the value under the lock and returns a snapshot of the
 * callbacks, or null if nothing changed. The caller then passes that snapshot to the matching
 * static call... method once the lock is released.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class BaseProducerContext implements ProducerContext {
    private final ImageRequest mImageRequest;
    private final String mId;
    private final ProducerListener mProducerListener;
    private final Object mCallerContext;
    private final ImageRequest.RequestLevel mLowestPermittedRequestLevel;
    private boolean mIsPrefetch;
    private boolean mIsIntermediateResultExpected;
    private Priority mPriority;
    private boolean mIsCancelled;
    /**
     * Only ever added to, under this lock, so each snapshot holds every callback registered up to
     * then.
     */
    private final List<ProducerContextCallbacks> mCallbacks = new ArrayList<>();

    public BaseProducerContext(ImageRequest imageRequest, String id, ProducerListener producerListener,
                               Object callerContext, ImageRequest.RequestLevel lowestPermittedRequestLevel,
                               boolean isPrefetch, boolean isIntermediateResultExpected, Priority priority) {
        mImageRequest = imageRequest;
        mId = id;
        mProducerListener = producerListener;
        mCallerContext = callerContext;
        mLowestPermittedRequestLevel = lowestPermittedRequestLevel;
        mIsPrefetch = isPrefetch;
        mIsIntermediateResultExpected = isIntermediateResultExpected;
        mPriority = priority;
    }

    @Override
    public ImageRequest getImageRequest() {
        return mImageRequest;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public ProducerListener getListener() {
        return mProducerListener;
    }

    @Override
    public Object getCallerContext() {
        return mCallerContext;
    }

    @Override
    public ImageRequest.RequestLevel getLowestPermittedRequestLevel() {
        return mLowestPermittedRequestLevel;
    }

    @Override
    public synchronized boolean isPrefetch() {
        return mIsPrefetch;
    }

    @Override
    public synchronized Priority getPriority() {
        return mPriority;
    }

    @Override
    public synchronized boolean isIntermediateResultExpected() {
        return mIsIntermediateResultExpected;
    }

    @Override
    public void addCallbacks(ProducerContextCallbacks callbacks) {
        boolean cancelled;
        synchronized (this) {
            mCallbacks.add(callbacks);
            cancelled = mIsCancelled;
        }
        // Notified outside the lock; a callback added after cancel is told at once, so a late
        // registrant still learns of the cancellation.
        if (cancelled) callbacks.onCancellationRequested();
    }

    public void cancel() {
        List<ProducerContextCallbacks> callbacks;
        synchronized (this) {
            // Repeated cancels return here, so each callback is told of cancellation once, either
            // here or in addCallbacks.
            if (mIsCancelled) return;
            mIsCancelled = true;
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (ProducerContextCallbacks c : callbacks) c.onCancellationRequested();
    }

    public synchronized List<ProducerContextCallbacks> setIsPrefetchNoCallbacks(boolean isPrefetch) {
        // Null means unchanged, and the call... methods treat null as nothing to notify, so
        // setting the same value twice notifies only once.
        if (isPrefetch == mIsPrefetch) return null;
        mIsPrefetch = isPrefetch;
        return new ArrayList<>(mCallbacks);
    }

    public synchronized List<ProducerContextCallbacks> setIsIntermediateResultExpectedNoCallbacks(boolean expected) {
        if (expected == mIsIntermediateResultExpected) return null;
        mIsIntermediateResultExpected = expected;
        return new ArrayList<>(mCallbacks);
    }

    public synchronized List<ProducerContextCallbacks> setPriorityNoCallbacks(Priority priority) {
        if (priority == mPriority) return null;
        mPriority = priority;
        return new ArrayList<>(mCallbacks);
    }

    /**
     * Pass the list returned by the matching setter, after leaving any lock held on this context.
     */
    public static void callOnIsPrefetchChanged(List<ProducerContextCallbacks> callbacks) {
        if (callbacks != null) for (ProducerContextCallbacks c : callbacks) c.onIsPrefetchChanged();
    }

    public static void callOnIsIntermediateResultExpectedChanged(List<ProducerContextCallbacks> callbacks) {
        if (callbacks != null) for (ProducerContextCallbacks c : callbacks) c.onIsIntermediateResultExpectedChanged();
    }

    public static void callOnPriorityChanged(List<ProducerContextCallbacks> callbacks, Priority priority) {
        if (callbacks != null) for (ProducerContextCallbacks c : callbacks) c.onPriorityChanged(priority);
    }
}
