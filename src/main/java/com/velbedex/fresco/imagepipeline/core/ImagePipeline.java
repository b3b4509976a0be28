/*
 * Builds and runs the image loading chains. The constructor creates two in-memory LRU caches sized
 * from the heap, two disk caches under one root, and four producer chains that are wired once.
 * Each public fetch picks a chain, and submit wraps the request in a producer context with a fresh
 * numeric id and relays producer callbacks into a DataSource. Final decoded results go into the
 * bitmap cache under a key that covers resize, first-frame and postprocessor choices, and
 * fetchDecodedImage answers from that cache without running a chain. The eviction methods clear
 * either the memory caches alone or memory and disk together.
 */
package com.velbedex.fresco.imagepipeline.core;

import android.content.Context;

import com.velbedex.fresco.binaryresource.BinaryResource;
import com.velbedex.fresco.cache.common.CacheErrorLogger;
import com.velbedex.fresco.cache.common.CacheEventListener;
import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.cache.common.SimpleCacheKey;
import com.velbedex.fresco.cache.disk.DefaultDiskStorage;
import com.velbedex.fresco.cache.disk.DiskStorage;
import com.velbedex.fresco.cache.disk.DiskStorageCache;
import com.velbedex.fresco.cache.disk.DiskStorageSupplier;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.datasource.AbstractDataSource;
import com.velbedex.fresco.datasource.BaseDataSubscriber;
import com.velbedex.fresco.datasource.DataSource;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.velbedex.fresco.imagepipeline.cache.BufferedDiskCache;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.cache.ImageCacheStatsTracker;
import com.velbedex.fresco.imagepipeline.cache.MemoryCache;
import com.velbedex.fresco.imagepipeline.cache.XBufferedDiskCache;
import com.velbedex.fresco.imagepipeline.cache.XDiskStorageCache;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.decoder.ImageDecoder;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.ByteArrayPool;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferFactory;
import com.velbedex.fresco.imagepipeline.memory.PooledByteStreams;
import com.velbedex.fresco.imagepipeline.producers.BaseConsumer;
import com.velbedex.fresco.imagepipeline.producers.Consumer;
import com.velbedex.fresco.imagepipeline.producers.CustomizeNetworkFetcher;
import com.velbedex.fresco.imagepipeline.producers.DecodeHandleFailProducer;
import com.velbedex.fresco.imagepipeline.producers.DecodeProducer;
import com.velbedex.fresco.imagepipeline.producers.EncodedCacheKeyMultiplexProducer;
import com.velbedex.fresco.imagepipeline.producers.EncodedMemoryCacheHandleFailProducer;
import com.velbedex.fresco.imagepipeline.producers.EncodedMemoryCacheProducer;
import com.velbedex.fresco.imagepipeline.producers.LocalFetchProducer;
import com.velbedex.fresco.imagepipeline.producers.NetworkFetchProducer;
import com.velbedex.fresco.imagepipeline.producers.Producer;
import com.velbedex.fresco.imagepipeline.producers.ProducerContext;
import com.velbedex.fresco.imagepipeline.producers.ProducerListener;
import com.velbedex.fresco.imagepipeline.producers.SettableProducerContext;
import com.velbedex.fresco.imagepipeline.producers.SwallowResultProducer;
import com.velbedex.fresco.imagepipeline.producers.SyncDiskCacheProducer;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decoded: bitmap memory cache, DecodeProducer, EncodedCacheKeyMultiplexProducer,
 * EncodedMemoryCacheProducer, SyncDiskCacheProducer (small or default XBufferedDiskCache),
 * NetworkFetchProducer (CustomizeNetworkFetcher and the app's HTTP engine). Local sources are read
 * and decoded without the disk cache.
 */
public class ImagePipeline {
    /**
     * Shared by every request: each callback does nothing except failure, which is sent to
     * Fresco's log upload when logging is on.
     */
    private static final ProducerListener NO_LISTENER = new ProducerListener() {
        public void onProducerStart(String id, String name) {
        }

        public void onProducerFinishWithSuccess(String id, String name, Map<String, String> m) {
        }

        public void onProducerFinishWithFailure(String id, String name, Throwable t, Map<String, String> m) {
            if (Fresco.isOpenLog()) Fresco.uploadLog("FrescoTag", name + " failed " + id, t);
        }

        public void onProducerFinishWithCancellation(String id, String name, Map<String, String> m) {
        }

        public boolean requiresExtraMap(String id) {
            return false;
        }
    };

    /**
     * Source of request ids; incrementAndGet keeps them unique across threads, starting at 1.
     */
    private final AtomicLong mIds = new AtomicLong();
    private final CacheKeyFactory mCacheKeyFactory = new CacheKeyFactory();
    private final MemoryCache<CacheKey, CloseableImage> mBitmapCache;
    private final MemoryCache<CacheKey, PooledByteBuffer> mEncodedCache;
    private final BufferedDiskCache mDefaultDiskCache, mSmallDiskCache;
    private final Producer<CloseableReference<CloseableImage>> mNetworkSequence, mLocalSequence, mHandleFailSequence;
    private final Producer<Void> mToDiskSequence;

    ImagePipeline(Context context, String cacheRootPath, Fresco.FrescoInterface engines) {
        // Executor thread counts are derived from the number of available processors.
        DefaultExecutorSupplier executors = new DefaultExecutorSupplier(Runtime.getRuntime().availableProcessors());
        ByteArrayPool byteArrayPool = new ByteArrayPool();
        PooledByteBufferFactory bufferFactory = new PooledByteBufferFactory();
        ImageDecoder decoder = new ImageDecoder(new PlatformBitmapFactory());
        // maxMemory returns a long and is clamped to int range before the cache sizes are derived;
        // for example, a 256 MiB heap gives a 32 MiB bitmap cache (divided by 8) and an 8 MiB
        // encoded cache (divided by 32).
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        mBitmapCache = new MemoryCache<CacheKey, CloseableImage>(maxMemory / 8) {
            @Override
            protected int sizeOf(CacheKey key, CloseableImage value) {
                // Sizes are in bytes, matching the byte-based maxSize, so LruCache evicts
                // least-recently-used entries once their total passes it.
                return value.getSizeInBytes();
            }
        };
        mEncodedCache = new MemoryCache<CacheKey, PooledByteBuffer>(maxMemory / 32) {
            @Override
            protected int sizeOf(CacheKey key, PooledByteBuffer value) {
                return value.size();
            }
        };
        // A null cacheRootPath falls back to the app's cache directory.
        File root = cacheRootPath != null ? new File(cacheRootPath) : context.getCacheDir();
        // 100L << 20 is 100 MiB for the default cache; the small cache below gets 20L << 20, which
        // is 20 MiB.
        mDefaultDiskCache = newDiskCache(new File(root, "image_cache"), 100L << 20, executors, bufferFactory);
        mSmallDiskCache = newDiskCache(new File(root, "image_small_cache"), 20L << 20, executors, bufferFactory);

        CustomizeNetworkFetcher fetcher = new CustomizeNetworkFetcher();
        fetcher.setByteArrayPool(byteArrayPool);
        fetcher.setPooledByteBufferFactory(bufferFactory);
        NetworkFetchProducer network = new NetworkFetchProducer(fetcher, byteArrayPool, engines);
        // The disk producer is given both disk caches and wraps the network producer as its next
        // step.
        SyncDiskCacheProducer disk = new SyncDiskCacheProducer(mDefaultDiskCache, mSmallDiskCache,
                mCacheKeyFactory, network, executors.forDiskDispatch());
        // Network chain order, outermost first: decode, multiplex by encoded key, encoded memory
        // cache, disk caches, network.
        Producer<EncodedImage> encoded = new EncodedCacheKeyMultiplexProducer(mCacheKeyFactory,
                new EncodedMemoryCacheProducer(mEncodedCache, mCacheKeyFactory, disk));
        Executor decode = executors.forDecode();
        // Local requests skip the encoded memory cache and both disk caches, going from local
        // fetch straight to decode.
        mNetworkSequence = new DecodeProducer(byteArrayPool, decode, decoder, null, true, false, encoded, decode);
        mLocalSequence = new DecodeProducer(byteArrayPool, decode, decoder, null, true, false,
                new LocalFetchProducer(context, executors.forLocalStorageRead(), bufferFactory), decode);
        // Runs only the disk and network steps and drops the result, so the caller learns of
        // completion but receives no image.
        mToDiskSequence = new SwallowResultProducer<EncodedImage>(disk);
        // The innermost producer of this retry chain fetches nothing: it deletes the request's
        // encoded key from both disk caches and ends with a null last result.
        mHandleFailSequence = new DecodeHandleFailProducer(byteArrayPool, decode, decoder, null, true, false,
                new EncodedMemoryCacheHandleFailProducer(mEncodedCache, mCacheKeyFactory, new Producer<EncodedImage>() {
                    @Override
                    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext context) {
                        CacheKey key = mCacheKeyFactory.getEncodedCacheKey(context.getImageRequest());
                        mDefaultDiskCache.remove(key);
                        mSmallDiskCache.remove(key);
                        consumer.onNewResult(null, true);
                    }
                }), decode);
    }

    /**
     * Each disk cache gets its own DefaultDiskStorage at dir, which the supplier returns on every
     * get; cache events are ignored, and errors are only sent to Fresco's log upload when logging
     * is on.
     */
    private static BufferedDiskCache newDiskCache(final File dir, long maxSize, DefaultExecutorSupplier executors,
                                                  PooledByteBufferFactory bufferFactory) {
        final DiskStorage storage = new DefaultDiskStorage(dir);
        XDiskStorageCache fileCache = new XDiskStorageCache(new DiskStorageSupplier() {
            @Override
            public DiskStorage get() {
                return storage;
            }
        }, null, new DiskStorageCache.Params(maxSize), new CacheEventListener() {
            public void onHit() {
            }

            public void onMiss() {
            }

            public void onWriteAttempt() {
            }

            public void onEviction(EvictionReason reason, int itemCount, long size) {
            }

            public void onReadException() {
            }

            public void onWriteException() {
            }
        }, new CacheErrorLogger() {
            @Override
            public void logError(CacheErrorCategory category, Class<?> clazz, String message, Throwable throwable) {
                if (Fresco.isOpenLog()) Fresco.uploadLog("FrescoTag", message, throwable);
            }
        }, null, executors.forBackgroundTasks());
        // Reads go to the local-storage read executor and writes to the local-storage write
        // executor.
        return new XBufferedDiskCache(fileCache, bufferFactory, new PooledByteStreams(),
                executors.forLocalStorageRead(), executors.forLocalStorageWrite(), new ImageCacheStatsTracker() {
        });
    }

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        // The key is computed before the lookup so submit can store the decoded result under the
        // same key.
        final CacheKey key = mCacheKeyFactory.getBitmapCacheKey(request);
        CloseableImage cached = mBitmapCache.get(key);
        // A hit returns an already finished data source holding a new reference to the cached
        // image, and no producer runs.
        if (cached != null) {
            AbstractDataSource<CloseableReference<CloseableImage>> ds = new AbstractDataSource<>();
            ds.setResult(CloseableReference.of(cached), true);
            return ds;
        }
        // Requests with the disk cache enabled take the network chain; all others take the local
        // chain.
        return submit(request.isDiskCacheEnabled() ? mNetworkSequence : mLocalSequence, request, callerContext,
                request.getPriority(), key);
    }

    /** Drops what is cached for a request that failed, so the next try fetches it again. */
    public DataSource<CloseableReference<CloseableImage>> fetchHandleFailDecodedImage(ImageRequest request, Object callerContext) {
        // Only the bitmap cache entry is removed here; the null key passed to submit keeps the
        // retried result out of the bitmap cache.
        mBitmapCache.removeByCacheKey(mCacheKeyFactory.getBitmapCacheKey(request));
        return submit(mHandleFailSequence, request, callerContext, request.getPriority(), null);
    }

    /** Fetches the encoded bytes into the disk cache, at getImageFilePath(url, tag). */
    public DataSource<Void> fetchToDiskCache(ImageRequest request, Object callerContext, Priority priority) {
        // The key is null because this chain produces no bitmap.
        return submit(mToDiskSequence, request, callerContext, priority, null);
    }

    /**
     * Completes when the decoded fetch finishes and discards the image; the direct executor runs
     * callbacks on whichever thread delivers them.
     */
    public DataSource<Void> prefetchToBitmapCache(ImageRequest request, Object callerContext, Priority priority) {
        final AbstractDataSource<Void> result = new AbstractDataSource<>();
        fetchDecodedImage(request, callerContext).subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                // Intermediate results are ignored, and only a finished source completes the
                // prefetch.
                if (ds.isFinished()) result.setResult(null, true);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> ds) {
                result.setFailure(ds.getFailureCause());
            }
        }, new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        return result;
    }

    /** Path of the disk-cache file for url and customize tag (the small-image cache if it is there). */
    public String getImageFilePath(String url, String customizeTag) {
        // Built the same way as getEncodedCacheKey builds one, so a url equal to a request's uri
        // string and the same tag give the same key.
        CacheKey key = new SimpleCacheKey(url, customizeTag);
        File file = mDefaultDiskCache.getFile(key);
        // The default cache is preferred; if neither file exists, the default cache's path is
        // still returned.
        if (!file.exists()) {
            File small = mSmallDiskCache.getFile(key);
            if (small.exists()) return small.getPath();
        }
        return file.getPath();
    }

    public void clearMemoryCaches() {
        mBitmapCache.evictAll();
        mEncodedCache.evictAll();
    }

    /**
     * Memory caches are cleared first, then both disk caches.
     */
    public void evictAll() {
        clearMemoryCaches();
        mDefaultDiskCache.clearAll();
        mSmallDiskCache.clearAll();
    }

    private <T> DataSource<T> submit(Producer<T> producer, ImageRequest request, Object callerContext,
                                     Priority priority, final CacheKey bitmapKey) {
        // Each request gets a fresh id, the shared listener, the full-fetch request level and the
        // given priority.
        final SettableProducerContext context = new SettableProducerContext(request,
                String.valueOf(mIds.incrementAndGet()), NO_LISTENER, callerContext,
                ImageRequest.RequestLevel.FULL_FETCH, false, false, priority) {
        };
        final AbstractDataSource<T> ds = new AbstractDataSource<T>() {
            @Override
            public boolean close() {
                // Cancels the producer context only when this call closed a source that had not
                // finished, so closing a completed source cancels nothing.
                boolean running = !isFinished();
                boolean closed = super.close();
                if (closed && running) context.cancel();
                return closed;
            }
        };
        producer.produceResults(new BaseConsumer<T>() {
            @SuppressWarnings("unchecked")
            @Override
            protected void onNewResultImpl(T newResult, boolean isLast) {
                // For image references, a last result is cached by its value under the bitmap key,
                // and the data source receives its own clone of the reference.
                if (newResult instanceof CloseableReference) {
                    CloseableReference<CloseableImage> ref = (CloseableReference<CloseableImage>) newResult;
                    if (isLast && bitmapKey != null) mBitmapCache.cache(bitmapKey, ref.get());
                    ds.setResult((T) ref.clone(), isLast);
                } else {
                    ds.setResult(newResult, isLast);
                }
            }

            @Override
            protected void onFailureImpl(Throwable t) {
                ds.setFailure(t);
            }

            @Override
            protected void onCancellationImpl() {
                // Cancellation reaches the caller as a failure carrying a CancellationException.
                ds.setFailure(new CancellationException());
            }

            @Override
            protected void onProgressUpdateImpl(float progress, int done, int total) {
                // Only the done and total counts are forwarded; the progress fraction is not
                // passed on.
                ds.setProgress(done, total);
            }
        }, context);
        return ds;
    }
}
