/*
 * Per-request holder given to a network fetcher: it pairs the consumer awaiting the encoded bytes
 * with the request's producer context, and getUri reads the source uri from that context's image
 * request on every call.
 */
package com.velbedex.fresco.imagepipeline.producers;

import android.net.Uri;

import com.velbedex.fresco.imagepipeline.image.EncodedImage;

public class FetchState {
    private final Consumer<EncodedImage> mConsumer;
    private final ProducerContext mContext;

    public FetchState(Consumer<EncodedImage> consumer, ProducerContext context) {
        mConsumer = consumer;
        mContext = context;
    }

    public Consumer<EncodedImage> getConsumer() {
        return mConsumer;
    }

    public ProducerContext getContext() {
        return mContext;
    }

    public Uri getUri() {
        return mContext.getImageRequest().getSourceUri();
    }
}
