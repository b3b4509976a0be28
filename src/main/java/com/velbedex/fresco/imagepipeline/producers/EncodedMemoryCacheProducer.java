/*
 * Serves encoded image bytes from a memory cache keyed by the request's encoded cache key, and
 * falls back to an input producer. A hit is wrapped in an EncodedImage and delivered as the final
 * result. On a miss, the request ends with a null final result when its lowest permitted level
 * forbids going deeper. Otherwise the request goes to the input producer through a delegating
 * consumer, which stores each valid final result in the cache before passing it on.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.cache.MemoryCache;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

/** Answers from the memory cache of encoded bytes, else asks its input and caches the result. */
public class EncodedMemoryCacheProducer implements Producer<EncodedImage> {
    static final String PRODUCER_NAME = "EncodedMemoryCacheProducer";
    protected final MemoryCache<CacheKey, PooledByteBuffer> mMemoryCache;
    protected final Producer<EncodedImage> mInputProducer;
    private final CacheKeyFactory mCacheKeyFactory;

    public EncodedMemoryCacheProducer(MemoryCache<CacheKey, PooledByteBuffer> memoryCache,
                                      CacheKeyFactory cacheKeyFactory, Producer<EncodedImage> inputProducer) {
        mMemoryCache = memoryCache;
        mCacheKeyFactory = cacheKeyFactory;
        mInputProducer = inputProducer;
    }

    protected CacheKey getCacheKey(ImageRequest request) {
        return mCacheKeyFactory.getEncodedCacheKey(request);
    }

    protected String getProducerName() {
        return PRODUCER_NAME;
    }

    @Override
    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext context) {
        context.getListener().onProducerStart(context.getId(), getProducerName());
        final CacheKey key = getCacheKey(context.getImageRequest());
        PooledByteBuffer cached = mMemoryCache.get(key);
        if (cached != null) {
            context.getListener().onProducerFinishWithSuccess(context.getId(), getProducerName(), null);
            EncodedImage image = new EncodedImage(CloseableReference.of(cached));
            try {
                consumer.onNewResult(image, true);
            } finally {
                // The image is closed as soon as the consumer returns, so a consumer that keeps it
                // past onNewResult must take its own reference.
                image.close();
            }
            return;
        }
        // RequestLevel values grow as fetching gets shallower. A lowest permitted level of
        // ENCODED_MEMORY_CACHE (3) or BITMAP_MEMORY_CACHE (4) rules out disk and network, so a
        // miss ends here with a null last result.
        if (context.getLowestPermittedRequestLevel().getValue() >= ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE.getValue()) {
            context.getListener().onProducerFinishWithSuccess(context.getId(), getProducerName(), null);
            consumer.onNewResult(null, true);
            return;
        }
        // Success is reported here, before the input producer runs, so the listener's timing
        // covers only the cache lookup.
        context.getListener().onProducerFinishWithSuccess(context.getId(), getProducerName(), null);
        mInputProducer.produceResults(new DelegatingConsumer<EncodedImage, EncodedImage>(consumer) {
            @Override
            protected void onNewResultImpl(EncodedImage newResult, boolean isLast) {
                // Only a last, valid result is cached under the key computed above; intermediate
                // results pass through untouched.
                if (isLast && EncodedImage.isValid(newResult)) {
                    CloseableReference<PooledByteBuffer> ref = newResult.getByteBufferRef();
                    mMemoryCache.cache(key, ref.get());
                    ref.close();
                }
                getConsumer().onNewResult(newResult, isLast);
            }
        }, context);
    }
}
