/*
 * Merges concurrent requests for encoded images that share both an encoded cache key and a lowest
 * permitted request level, so the same key at different levels is fetched separately. Copies of
 * results for each merged consumer are made through EncodedImage.cloneOrNull.
 */
package com.velbedex.fresco.imagepipeline.producers;

import android.util.Pair;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

/**
 * Multiplexes requests to the same CacheKey.
 */
public class EncodedCacheKeyMultiplexProducer
    extends MultiplexProducer<Pair<CacheKey, ImageRequest.RequestLevel>, EncodedImage> {
  private final CacheKeyFactory mCacheKeyFactory;

  public EncodedCacheKeyMultiplexProducer(
      CacheKeyFactory cacheKeyFactory,
      Producer inputProducer) {
    // Multiplex encoded images by encoded cache key and lowestPermittedRequestLevel.
    super(inputProducer);
    mCacheKeyFactory = cacheKeyFactory;
  }

  @Override
  protected Pair<CacheKey, ImageRequest.RequestLevel> getKey(ProducerContext producerContext) {
    // Pair compares both parts, so a request limited to the disk cache never joins a full fetch.
    return Pair.create(
        mCacheKeyFactory.getEncodedCacheKey(producerContext.getImageRequest()),
        producerContext.getLowestPermittedRequestLevel());
  }

  @Override
  public EncodedImage cloneOrNull(EncodedImage image) {
    return EncodedImage.cloneOrNull(image);
  }
}
