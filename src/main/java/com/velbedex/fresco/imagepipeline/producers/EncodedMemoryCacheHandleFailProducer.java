/*
 * Reruns the input producer after clearing the request's entry from the encoded memory cache.
 * Success is reported to the listener before the rerun starts, and the rerun's new results are
 * dropped by an empty onNewResultImpl, so the caller's consumer gets no image from it. Only
 * onNewResultImpl is overridden, so other callbacks follow DelegatingConsumer's handling.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.cache.MemoryCache;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;

/**
 * Removes the encoded memory cache entry and runs the input producer again,
 * dropping its results.
 */
public class EncodedMemoryCacheHandleFailProducer extends EncodedMemoryCacheProducer {
  static final String PRODUCER_NAME = "EncodedMemoryCacheHandleFailProducer";

  public EncodedMemoryCacheHandleFailProducer(
          MemoryCache<CacheKey, PooledByteBuffer> memoryCache,
          CacheKeyFactory cacheKeyFactory,
          Producer<EncodedImage> inputProducer) {
    super(memoryCache, cacheKeyFactory, inputProducer);
  }

  @Override
  public void produceResults(
          Consumer<EncodedImage> consumerOfEncodedMemoryCacheProducer,
          ProducerContext producerContext) {
    // Reported through getProducerName so that subclasses can log under their own name.
    producerContext.getListener().onProducerStart(producerContext.getId(), getProducerName());

    CacheKey cacheKey = getCacheKey(producerContext.getImageRequest());

    // Remove the cache key before retrying
    mMemoryCache.removeByCacheKey(cacheKey);

    // Results from the rerun are swallowed here and never reach the caller.
    Consumer<EncodedImage> consumerOfInputProducer = new DelegatingConsumer<EncodedImage, EncodedImage>(consumerOfEncodedMemoryCacheProducer) {
      @Override
      public void onNewResultImpl(EncodedImage newResult, boolean isLast) {

      }
    };
    producerContext.getListener().onProducerFinishWithSuccess(
            producerContext.getId(), getProducerName(), null);
    mInputProducer.produceResults(consumerOfInputProducer, producerContext);
  }

  protected String getProducerName() {
    return PRODUCER_NAME;
  }
}
