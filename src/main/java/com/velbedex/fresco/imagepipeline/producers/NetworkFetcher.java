/*
 * Contract for a pluggable network loader: createFetchState builds per-request state from the
 * consumer and context, then fetch downloads with the given engine and byte pool and reports
 * through the Callback, whose onResponse must take the bytes before returning.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.ByteArrayPool;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferOutputStream;

public interface NetworkFetcher<FETCH_STATE extends FetchState> {
    interface Callback {
        /** The stream is closed after this returns: take the bytes now. */
        void onResponse(PooledByteBufferOutputStream os, int totalBytes, boolean isLast);

        void onFailure(Throwable throwable);

        void onCancellation();

        void onProgressUpdate(int bytesRead, int totalBytes);
    }

    FETCH_STATE createFetchState(Consumer<EncodedImage> consumer, ProducerContext producerContext);

    void fetch(CustomizeNetworkFetcher.HttpEngineInterface engine, FETCH_STATE fetchState, Callback callback,
               ByteArrayPool byteArrayPool);
}
