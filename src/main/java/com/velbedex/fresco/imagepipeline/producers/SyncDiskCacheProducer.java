/*
 * Disk-cache producer whose consumer decides, for each final image, whether to store it and then
 * releases the semaphore lock. createConsumer is the hook through which the base producer gets
 * this consumer, handing over the chosen cache, key, lock and context. Writing happens only when
 * the given cache is an XBufferedDiskCache. Otherwise results pass straight through, but the lock
 * is still released on the last one.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.common.util.TriState;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.cache.BufferedDiskCache;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.cache.XBufferedDiskCache;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imageutils.BitmapUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

public class SyncDiskCacheProducer extends DiskCacheProducer {
    public SyncDiskCacheProducer(BufferedDiskCache defaultBufferedDiskCache, BufferedDiskCache smallImageBufferedDiskCache, CacheKeyFactory cacheKeyFactory, Producer<EncodedImage> nextProducer, Executor executor) {
        super(defaultBufferedDiskCache, smallImageBufferedDiskCache, cacheKeyFactory, nextProducer, executor);
    }

    @Override
    protected Consumer createConsumer(Consumer consumer, BufferedDiskCache cache, CacheKey cacheKey, Semaphore lock, ProducerContext context) {
        return new SyncDiskCacheProducer.SyncDiskCacheConsumer(consumer, cache, cacheKey, lock, context);
    }

    private class SyncDiskCacheConsumer extends DiskCacheProducer.DiskCacheConsumer {
        /**
         * Holds the cache as an XBufferedDiskCache, or null when the cache passed in is of another
         * type, which turns off writes in this consumer.
         */
        private final XBufferedDiskCache mCache;

        private SyncDiskCacheConsumer(Consumer<EncodedImage> consumer, BufferedDiskCache cache, CacheKey cacheKey, Semaphore lock, ProducerContext context) {
            super(consumer, cache, cacheKey, lock, context);
            if (cache instanceof XBufferedDiskCache) {
                this.mCache = (XBufferedDiskCache) cache;
            } else {
                this.mCache = null;
            }
        }

        public void onNewResultImpl(EncodedImage encodedImage, boolean isLast) {
            //两种情况会写入缓存：1、图片宽度不超过 MAX_BITMAP_WIDTH，直接缓存。
            //                    2、图片宽度超过 MAX_BITMAP_WIDTH，只要需要变换就不缓存，否则进行缓存。
            if ((this.mCache != null) && (encodedImage != null) && (isLast)) {
                // Both branches apply the same storage rule and differ only in what they log. For
                // example, an image exactly MAX_BITMAP_WIDTH wide is stored directly. An image
                // MAX_BITMAP_WIDTH + 1 wide is stored only if shouldTransform returns NO for this
                // context's request, and is skipped for YES or UNSET.
                if (Fresco.isDebugMode()) {
                    if (encodedImage.getWidth() <= BitmapUtil.MAX_BITMAP_WIDTH) {
                        Fresco.uploadLog("FrescoTag", "DiskCache" + " save image file " + this.mCacheKey.toString(), null);
                        this.mCache.put(this.mCacheKey, encodedImage);
                    } else if (ResizeAndRotateProducer.shouldTransform(mContext.getImageRequest(), encodedImage) == TriState.NO) {
                        //不做transform的
                        this.mCache.put(this.mCacheKey, encodedImage);
                    } else {
                        if (Fresco.isDebugMode()) {
                            Fresco.uploadLog("FrescoTag", "DiskCache" + " do not save image file " + this.mCacheKey.toString(), null);
                        }
                    }
                } else {
                    // Narrow images are stored without asking shouldTransform, so the
                    // transformation check runs only for images wider than MAX_BITMAP_WIDTH.
                    if (encodedImage.getWidth() <= BitmapUtil.MAX_BITMAP_WIDTH) {
                        if (Fresco.isDebugMode()) {
                            Fresco.uploadLog("FrescoTag", "DiskCache" + " save image file " + this.mCacheKey.toString(), null);
                        }
                        this.mCache.put(this.mCacheKey, encodedImage);
                    } else if (ResizeAndRotateProducer.shouldTransform(mContext.getImageRequest(), encodedImage) == TriState.NO) {
                        //不做transform的
                        this.mCache.put(this.mCacheKey, encodedImage);
                    } else {
                        if (Fresco.isDebugMode()) {
                            Fresco.uploadLog("FrescoTag", "DiskCache" + " do not save image file " + this.mCacheKey.toString(), null);
                        }
                    }
                }

            }
            if (Fresco.isOpenLog() && mCacheKey != null)
                Fresco.uploadLog("FrescoTag", "DiskCacheProducer" +" onNewResultImpl to release lock " + mCacheKey.toString(), null);
            // The lock is released before the last result goes downstream, whether or not it was
            // cached.
            if (isLast) {
                // isLast is tested on its own, outside the write block, so the lock is freed even
                // when the final image is null or the cache is not writable.
                SyncDiskCacheProducer.this.relaseSemaphoreByCacheKey(mLock);
            }
            // The lock is released before this forward, so the next holder of the lock may proceed
            // while downstream is still handling the image.
            this.getConsumer().onNewResult(encodedImage, isLast);
        }

        protected void onCancellationImpl() {
            if (Fresco.isOpenLog() && mCacheKey != null)
                Fresco.uploadLog("FrescoTag", "DiskCacheProducer" +" onCancellationImpl to release lock " + mCacheKey.toString(), null);
            // Only a log line is added here, and the rest of cancellation handling is the
            // superclass's.
            super.onCancellationImpl();
        }

        protected void onFailureImpl(Throwable t) {
            if (Fresco.isOpenLog() && mCacheKey != null)
                Fresco.uploadLog("FrescoTag", "DiskCacheProducer" +" onFailureImpl to release lock " + mCacheKey.toString(), null);
            // Failure handling is likewise the superclass's and runs after the optional log line.
            super.onFailureImpl(t);
        }
    }
}
