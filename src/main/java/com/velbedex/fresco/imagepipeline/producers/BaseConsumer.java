/*
 * Each callback is synchronized, checks the finished flag and then calls its Impl hook. A last
 * result, a failure or a cancellation sets the flag; progress never does. An exception thrown by a
 * hook goes to onUnhandledException, which prints the stack trace by default, so it does not reach
 * the producer that called in.
 */
package com.velbedex.fresco.imagepipeline.producers;

/** Passes on events until the last result, failure or cancellation; later ones are dropped. */
public abstract class BaseConsumer<T> implements Consumer<T> {
    private boolean mIsFinished;

    @Override
    public synchronized void onNewResult(T newResult, boolean isLast) {
        if (mIsFinished) return;
        // Set before the hook runs, so a last result whose hook throws still ends the consumer,
        // while an intermediate result leaves it open.
        mIsFinished = isLast;
        try {
            onNewResultImpl(newResult, isLast);
        } catch (Exception e) {
            onUnhandledException(e);
        }
    }

    @Override
    public synchronized void onFailure(Throwable t) {
        if (mIsFinished) return;
        mIsFinished = true;
        try {
            onFailureImpl(t);
        } catch (Exception e) {
            onUnhandledException(e);
        }
    }

    @Override
    public synchronized void onCancellation() {
        if (mIsFinished) return;
        mIsFinished = true;
        try {
            onCancellationImpl();
        } catch (Exception e) {
            onUnhandledException(e);
        }
    }

    @Override
    public synchronized void onProgressUpdate(float progress, int imageStepPercent, int totalPercent) {
        if (mIsFinished) return;
        try {
            onProgressUpdateImpl(progress, imageStepPercent, totalPercent);
        } catch (Exception e) {
            onUnhandledException(e);
        }
    }

    protected abstract void onNewResultImpl(T newResult, boolean isLast);

    protected abstract void onFailureImpl(Throwable t);

    protected abstract void onCancellationImpl();

    protected void onProgressUpdateImpl(float progress, int imageStepPercent, int totalPercent) {
    }

    protected void onUnhandledException(Exception e) {
        e.printStackTrace();
    }
}
