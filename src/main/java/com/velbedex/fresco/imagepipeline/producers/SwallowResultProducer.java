/*
 * Runs an input producer only for its effects and reports completion alone. Every intermediate
 * result is dropped, and the last one arrives downstream as a null with isLast true.
 */
package com.velbedex.fresco.imagepipeline.producers;

public class SwallowResultProducer<T> implements Producer<Void> {
    private final Producer<T> mInputProducer;

    public SwallowResultProducer(Producer<T> inputProducer) {
        this.mInputProducer = inputProducer;
    }

    public void produceResults(Consumer<Void> consumer, ProducerContext context) {
        DelegatingConsumer consumerDecorator = new DelegatingConsumer<T, Void>(consumer) {
            protected void onNewResultImpl(T newResult, boolean isLast) {
                // For a stream of three results, only the third leads to a call downstream.
                if (isLast) {
                    this.getConsumer().onNewResult(null, isLast);
                }

            }
        };
        this.mInputProducer.produceResults(consumerDecorator, context);
    }
}
