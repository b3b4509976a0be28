/*
 * Passes each encoded image from a next producer on to the caller and writes to disk cache the
 * images flagged as needing a save after transformation. produceResults builds the encoded cache
 * key from the request, picks a cache by the request's image type and wraps the caller's consumer.
 * The wrapper then does the writing as results flow back through it. A context with no request
 * fails at once, and the next producer is never called.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.cache.BufferedDiskCache;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

public class ResizeSaveToDiskProducer implements Producer<EncodedImage> {
    static final String PRODUCER_NAME = "ResizeSaveToDiskProducer";
    static final String VALUE_FOUND = "cached_value_found";
    private final BufferedDiskCache mDefaultBufferedDiskCache;
    private final BufferedDiskCache mSmallImageBufferedDiskCache;
    private final CacheKeyFactory mCacheKeyFactory;
    private final Producer<EncodedImage> mNextProducer;

    public ResizeSaveToDiskProducer(BufferedDiskCache defaultBufferedDiskCache, BufferedDiskCache smallImageBufferedDiskCache, CacheKeyFactory cacheKeyFactory, Producer<EncodedImage> nextProducer) {
        this.mDefaultBufferedDiskCache = defaultBufferedDiskCache;
        this.mSmallImageBufferedDiskCache = smallImageBufferedDiskCache;
        this.mCacheKeyFactory = cacheKeyFactory;
        this.mNextProducer = nextProducer;
    }

    @Override
    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext context) {
        ImageRequest mImageRequest = context.getImageRequest();
        // With no request there is no key to build or cache to pick, so the failure goes out
        // through a wrapper holding nulls. Those nulls are read only in onNewResultImpl.
        if (mImageRequest == null) {
            ResizeSaveToDiskProducer.ResizeSaveToDiskConsumer cacheConsumer = new ResizeSaveToDiskProducer.ResizeSaveToDiskConsumer(consumer, null, null);
            cacheConsumer.onFailure(new Throwable("Imagerequest is null in resizeSaveToDiskProducer"));
        } else {
            CacheKey mCacheKey = this.mCacheKeyFactory.getEncodedCacheKey(mImageRequest);
            // Small-type requests use the small-image cache, and every other image type uses the
            // default cache.
            BufferedDiskCache mCache = (mImageRequest.getImageType() == ImageRequest.ImageType.SMALL ? this.mSmallImageBufferedDiskCache : this.mDefaultBufferedDiskCache);
            ResizeSaveToDiskProducer.ResizeSaveToDiskConsumer cacheConsumer = new ResizeSaveToDiskProducer.ResizeSaveToDiskConsumer(consumer, mCache, mCacheKey);
            this.mNextProducer.produceResults(cacheConsumer, context);
        }
    }

    /**
     * Holds the cache and key chosen for one request and writes qualifying images into that cache
     * before forwarding them.
     */
    private class ResizeSaveToDiskConsumer extends DelegatingConsumer<EncodedImage, EncodedImage> {
        private final BufferedDiskCache mCache;
        private final CacheKey mCacheKey;

        private ResizeSaveToDiskConsumer(Consumer<EncodedImage> consumer, BufferedDiskCache cache, CacheKey cacheKey) {
            super(consumer);
            this.mCache = cache;
            this.mCacheKey = cacheKey;
        }

        /**
         * Writes happen for intermediate as well as final results whenever the flag is set. The
         * put comes before forwarding, so downstream gets the image only after put has returned. A
         * null image is forwarded without a write.
         */
        protected void onNewResultImpl(EncodedImage encodedImage, boolean isLast) {
            if(encodedImage!=null&&encodedImage.shouldSaveAfterTransform()){
                if(Fresco.isDebugMode()){
                    Fresco.uploadLog("FrescoTag", "ResizeSaveToDiskConsumer save image file " + mCacheKey.toString(), null);
                }
                mCache.put(mCacheKey,encodedImage);
            }
            this.getConsumer().onNewResult(encodedImage, isLast);
        }
    }
}
