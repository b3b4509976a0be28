/*
 * Lets concurrent requests with equal keys share one run of the input producer. The first request
 * for a key registers its consumer and starts the input, while later ones only join the waiting
 * list. The inner consumer fans each callback out to a snapshot of that list. It removes the key
 * on the last result, a failure or a cancellation, after which a new request starts a fresh run.
 */
package com.velbedex.fresco.imagepipeline.producers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Runs one input request per key; every consumer asking for that key meanwhile gets its result. */
public abstract class MultiplexProducer<K, T> implements Producer<T> {
    private final Producer<T> mInputProducer;
    private final Map<K, List<Consumer<T>>> mWaiting = new HashMap<>();

    protected MultiplexProducer(Producer<T> inputProducer) {
        mInputProducer = inputProducer;
    }

    protected abstract K getKey(ProducerContext producerContext);

    public abstract T cloneOrNull(T object);

    @Override
    public void produceResults(Consumer<T> consumer, ProducerContext context) {
        final K key = getKey(context);
        synchronized (mWaiting) {
            List<Consumer<T>> list = mWaiting.get(key);
            // A run for this key is already in flight, and this consumer receives its remaining
            // callbacks.
            if (list != null) {
                list.add(consumer);
                return;
            }
            list = new ArrayList<>();
            list.add(consumer);
            mWaiting.put(key, list);
        }
        mInputProducer.produceResults(new BaseConsumer<T>() {
            private List<Consumer<T>> consumers(boolean last) {
                synchronized (mWaiting) {
                    // A copy is returned so the consumers are called outside the lock while others
                    // may still join the list.
                    List<Consumer<T>> list = new ArrayList<>(mWaiting.get(key));
                    if (last) mWaiting.remove(key);
                    return list;
                }
            }

            @Override
            protected void onNewResultImpl(T newResult, boolean isLast) {
                for (Consumer<T> c : consumers(isLast)) {
                    // Each consumer gets its own clone, which is closed after that consumer
                    // returns when it is Closeable. A null result reaches every consumer as null.
                    T copy = newResult == null ? null : cloneOrNull(newResult);
                    try {
                        c.onNewResult(copy, isLast);
                    } finally {
                        if (copy instanceof java.io.Closeable) {
                            try {
                                ((java.io.Closeable) copy).close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }

            @Override
            protected void onFailureImpl(Throwable t) {
                for (Consumer<T> c : consumers(true)) c.onFailure(t);
            }

            @Override
            protected void onCancellationImpl() {
                for (Consumer<T> c : consumers(true)) c.onCancellation();
            }

            @Override
            protected void onProgressUpdateImpl(float progress, int done, int total) {
                // Progress does not remove the key, since more callbacks follow.
                for (Consumer<T> c : consumers(false)) c.onProgressUpdate(progress, done, total);
            }
        }, context);
    }
}
