/*
 * A pipeline stage that delivers results of type T to a consumer.
 */
package com.velbedex.fresco.imagepipeline.producers;

public interface Producer<T> {
    void produceResults(Consumer<T> consumer, ProducerContext context);
}
