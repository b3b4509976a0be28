/*
 * Forwards failure, cancellation and progress of the input to the wrapped consumer unchanged; the
 * abstract subclass supplies the rest, sending its output of type O through getConsumer().
 */
package com.velbedex.fresco.imagepipeline.producers;

public abstract class DelegatingConsumer<I, O> extends BaseConsumer<I> {
    private final Consumer<O> mConsumer;

    public DelegatingConsumer(Consumer<O> consumer) {
        mConsumer = consumer;
    }

    public Consumer<O> getConsumer() {
        return mConsumer;
    }

    @Override
    protected void onFailureImpl(Throwable t) {
        mConsumer.onFailure(t);
    }

    @Override
    protected void onCancellationImpl() {
        mConsumer.onCancellation();
    }

    /**
     * All three progress values pass through as received, so downstream sees the upstream
     * progress.
     */
    @Override
    protected void onProgressUpdateImpl(float progress, int imageStepPercent, int totalPercent) {
        mConsumer.onProgressUpdate(progress, imageStepPercent, totalPercent);
    }
}
