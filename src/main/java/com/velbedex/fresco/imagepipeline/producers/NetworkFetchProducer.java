/*
 * Downloads encoded bytes through the NetworkFetcher and passes it an HTTP engine obtained from
 * the engines interface for each request. The callback turns only the last response into one
 * EncodedImage and treats an empty body as a failure. It reports success, failure or cancellation
 * to the request's listener before telling the consumer.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.ByteArrayPool;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.IOException;

/** Fetches through the network fetcher with a fresh HTTP engine per request. */
public class NetworkFetchProducer implements Producer<EncodedImage> {
    static final String PRODUCER_NAME = "NetworkFetchProducer";
    private final NetworkFetcher mNetworkFetcher;
    private final ByteArrayPool mByteArrayPool;
    private final Fresco.FrescoInterface mEngines;

    public NetworkFetchProducer(NetworkFetcher networkFetcher, ByteArrayPool byteArrayPool,
                                Fresco.FrescoInterface engines) {
        mNetworkFetcher = networkFetcher;
        mByteArrayPool = byteArrayPool;
        mEngines = engines;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void produceResults(final Consumer<EncodedImage> consumer, final ProducerContext context) {
        final ProducerListener listener = context.getListener();
        listener.onProducerStart(context.getId(), PRODUCER_NAME);
        FetchState state = mNetworkFetcher.createFetchState(consumer, context);
        mNetworkFetcher.fetch(mEngines.obtainHttpInterface(), state, new NetworkFetcher.Callback() {
            @Override
            public void onResponse(PooledByteBufferOutputStream os, int totalBytes, boolean isLast) {
                // Non-final responses are ignored, so consumers see no intermediate images. The
                // stream is closed once onResponse returns, which is why the buffer is taken here.
                if (!isLast) return;
                PooledByteBuffer buffer = os.toByteBuffer();
                // A zero-byte body is released and routed through onFailure, so the listener
                // records a failure rather than a success.
                if (buffer.size() == 0) {
                    buffer.close();
                    onFailure(new IOException("empty response"));
                    return;
                }
                listener.onProducerFinishWithSuccess(context.getId(), PRODUCER_NAME, null);
                EncodedImage image = new EncodedImage(CloseableReference.of(buffer));
                try {
                    consumer.onNewResult(image, true);
                } finally {
                    // The image is closed right after delivery, so a consumer that keeps it must
                    // hold its own reference.
                    image.close();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                listener.onProducerFinishWithFailure(context.getId(), PRODUCER_NAME, throwable, null);
                consumer.onFailure(throwable);
            }

            @Override
            public void onCancellation() {
                listener.onProducerFinishWithCancellation(context.getId(), PRODUCER_NAME, null);
                consumer.onCancellation();
            }

            @Override
            public void onProgressUpdate(int bytesRead, int totalBytes) {
                // Progress is the fraction of bytes read: 512 of 2048 gives 0.25, and a total of 0
                // or less gives 0.
                consumer.onProgressUpdate(totalBytes > 0 ? (float) bytesRead / totalBytes : 0, bytesRead, totalBytes);
            }
        }, mByteArrayPool);
    }
}
