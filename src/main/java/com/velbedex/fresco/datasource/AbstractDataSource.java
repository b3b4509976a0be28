/*
 * Updates happen under the object lock, and subscribers are then notified through their executors
 * outside it. The state starts as IN_PROGRESS and moves once, to SUCCESS on the last result or to
 * FAILURE; after that, or after close, further updates are refused. The source owns its current
 * result, so a replaced or refused result, and the one held at close, are closed here. Subscribers
 * are stored only while loading and are dropped when loading finishes or the source is closed.
 */
package com.velbedex.fresco.datasource;

import android.util.Pair;

import com.velbedex.fresco.common.references.CloseableReference;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Data source whose result, failure and progress are set by the producer chain. */
public class AbstractDataSource<T> implements DataSource<T> {
    private enum State {IN_PROGRESS, SUCCESS, FAILURE}

    private State mState = State.IN_PROGRESS;
    private boolean mClosed;
    private T mResult;
    private Throwable mFailure;
    /**
     * Bytes loaded and total bytes, as last passed to setProgress.
     */
    private int mDataSize, mProgressSize;
    /**
     * Set to progressSize divided by dataSize, and forced to 1 when the last result is accepted.
     */
    private float mProgress;
    private final List<Pair<DataSubscriber<T>, Executor>> mSubscribers = new ArrayList<>();

    @Override
    public synchronized boolean isClosed() {
        return mClosed;
    }

    @Override
    public synchronized T getResult() {
        return mResult;
    }

    @Override
    public synchronized boolean hasResult() {
        return mResult != null;
    }

    @Override
    public synchronized boolean isFinished() {
        return mState != State.IN_PROGRESS;
    }

    @Override
    public synchronized boolean hasFailed() {
        return mState == State.FAILURE;
    }

    @Override
    public synchronized Throwable getFailureCause() {
        return mFailure;
    }

    @Override
    public synchronized int getDataSize() {
        return mDataSize;
    }

    @Override
    public synchronized int getProgressSize() {
        return mProgressSize;
    }

    @Override
    public synchronized float getProgress() {
        return mProgress;
    }

    @Override
    public boolean close() {
        T result;
        synchronized (this) {
            if (mClosed) return false;
            mClosed = true;
            // The result is taken out under the lock, so it is closed outside the lock.
            result = mResult;
            mResult = null;
            mSubscribers.clear();
        }
        closeResult(result);
        return true;
    }

    private void closeResult(T result) {
        // A CloseableReference gives up its share of the count; any other Closeable is closed
        // directly, with its errors ignored.
        if (result instanceof CloseableReference) {
            ((CloseableReference<?>) result).close();
        } else if (result instanceof Closeable) {
            try {
                ((Closeable) result).close();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void subscribe(final DataSubscriber<T> subscriber, final Executor executor) {
        boolean notifyNow;
        synchronized (this) {
            if (mClosed) return;
            // A subscriber that arrives after the load is finished is not stored; it only gets the
            // single catch-up callback below.
            if (mState == State.IN_PROGRESS) mSubscribers.add(Pair.create(subscriber, executor));
            // Catch-up: a subscriber that arrives after a result or a finish is called at once,
            // with onFailure if the load failed and otherwise onNewResult.
            notifyNow = hasResult() || isFinished();
        }
        if (notifyNow) notify(subscriber, executor, hasFailed(), false);
    }

    /** Sets the (possibly intermediate) result; returns false if this source is closed or done. */
    public boolean setResult(T value, boolean isLast) {
        T toClose;
        boolean accepted;
        synchronized (this) {
            accepted = !mClosed && mState == State.IN_PROGRESS;
            // toClose holds the old result when the new value is accepted, or the new value itself
            // when it is refused, so a refused value is closed rather than kept.
            toClose = accepted ? mResult : value;
            if (accepted) {
                mResult = value;
                if (isLast) {
                    mState = State.SUCCESS;
                    mProgress = 1;
                }
            }
        }
        // Example: holding A and accepting B closes A; setting A again closes nothing; a refused B
        // closes B.
        if (toClose != null && toClose != value || !accepted) closeResult(toClose);
        // Every accepted result, whether intermediate or last, reaches subscribers as onNewResult.
        if (accepted) notifyAll(false, false);
        return accepted;
    }

    public boolean setFailure(Throwable throwable) {
        synchronized (this) {
            if (mClosed || mState != State.IN_PROGRESS) return false;
            mState = State.FAILURE;
            mFailure = throwable;
        }
        notifyAll(true, false);
        return true;
    }

    public void setProgress(int progressSize, int dataSize) {
        synchronized (this) {
            if (mClosed || mState != State.IN_PROGRESS) return;
            mProgressSize = progressSize;
            mDataSize = dataSize;
            // Example: 512 of 2048 bytes gives 0.25; a total of 0 gives 0 instead of dividing by
            // zero.
            mProgress = dataSize > 0 ? (float) progressSize / dataSize : 0;
        }
        notifyAll(false, true);
    }

    /**
     * The list is copied under the lock so that callbacks run without it; once the load is
     * finished the list is cleared, so each subscriber hears the terminal event once.
     */
    private void notifyAll(boolean failed, boolean progress) {
        List<Pair<DataSubscriber<T>, Executor>> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<>(mSubscribers);
            if (isFinished()) mSubscribers.clear();
        }
        for (Pair<DataSubscriber<T>, Executor> p : subscribers) {
            notify(p.first, p.second, failed, progress);
        }
    }

    private void notify(final DataSubscriber<T> subscriber, Executor executor, final boolean failed,
                        final boolean progress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The progress flag takes precedence over the failed flag; both come from the
                // caller, not from the current state.
                if (progress) {
                    subscriber.onProgressUpdate(AbstractDataSource.this);
                } else if (failed) {
                    subscriber.onFailure(AbstractDataSource.this);
                } else {
                    subscriber.onNewResult(AbstractDataSource.this);
                }
            }
        });
    }
}
