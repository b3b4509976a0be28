/*
 * Looks up an encoded image in one of two disk caches and falls back to the input producer on a
 * miss or failure, writing the final fetched image back to disk. Requests whose cache key strings
 * match share a one-permit semaphore, so only one lookup-and-fetch per key runs at a time. A
 * request that cannot take the permit is queued in a DuplicateRequestProcessor, whose handler
 * thread retries queued requests about a second after a poll is scheduled. The permit is held
 * until the lookup ends in a hit or cancellation, or until the DiskCacheConsumer sees the last
 * result, a failure or a cancellation; each release schedules another poll when requests are
 * waiting.
 */
package com.velbedex.fresco.imagepipeline.producers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import bolts.Continuation;
import bolts.Task;

import com.velbedex.fresco.cache.common.CacheKey;
import com.velbedex.fresco.common.internal.ImmutableMap;
import com.velbedex.fresco.common.internal.VisibleForTesting;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.cache.BufferedDiskCache;
import com.velbedex.fresco.imagepipeline.cache.CacheKeyFactory;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBuffer;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imageutils.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Query disk cache.
 */
public abstract class DiskCacheProducer implements Producer<EncodedImage> {
    @VisibleForTesting
    static final String PRODUCER_NAME = "DiskCacheProducer";
    @VisibleForTesting
    static final String VALUE_FOUND = "cached_value_found";

    /**
     * Chosen per request: SMALL image types use mSmallImageBufferedDiskCache, every other type
     * uses this one.
     */
    protected final BufferedDiskCache mDefaultBufferedDiskCache;
    protected final BufferedDiskCache mSmallImageBufferedDiskCache;
    protected final CacheKeyFactory mCacheKeyFactory;
    protected final Producer<EncodedImage> mInputProducer;
    /**
     * Each producer instance gets its own processor, and with it its own handler thread.
     */
    protected final DuplicateRequestProcessor mProcessor;
    protected final Executor mExecutor;

    /**
     * Shared by all instances and reached only through the class-synchronized getSemaphoreForUri.
     * As a WeakHashMap, it can drop an entry once nothing else references its key string, and the
     * next call then creates a new semaphore.
     */
    private final static Map<String, Semaphore> uriLocks = new WeakHashMap<String, Semaphore>();

    public DiskCacheProducer(
            BufferedDiskCache defaultBufferedDiskCache,
            BufferedDiskCache smallImageBufferedDiskCache,
            CacheKeyFactory cacheKeyFactory,
            Producer<EncodedImage> inputProducer,
            Executor executor) {
        mDefaultBufferedDiskCache = defaultBufferedDiskCache;
        mSmallImageBufferedDiskCache = smallImageBufferedDiskCache;
        mCacheKeyFactory = cacheKeyFactory;
        mInputProducer = inputProducer;
        mExecutor = executor;
        mProcessor = new DuplicateRequestProcessor();
    }

    /**
     *  从本地缓存获取图片
     */
    @Override
    public void produceResults(Consumer<EncodedImage> consumer, ProducerContext context) {
        ImageRequest imageRequest = context.getImageRequest();
        // With the disk cache off, the caller's consumer is passed as both consumers, so nothing
        // is written to disk and no lock is involved. No start event is reported.
        if (!imageRequest.isDiskCacheEnabled()) {
            maybeStartInputProducer(consumer, consumer, context, null);
            return;
        }
        ProducerListener listener = context.getListener();
        String requestId = context.getId();
        listener.onProducerStart(requestId, PRODUCER_NAME);

        // The two-level disk cache will have different cache for different image types.
        CacheKey cacheKey = mCacheKeyFactory.getEncodedCacheKey(imageRequest);
        // The lock is keyed by the key's string form, so both caches share the same permit for
        // equal strings.
        Semaphore lock = getSemaphoreForUri(cacheKey.toString());
        final BufferedDiskCache cache = imageRequest.getImageType() == ImageRequest.ImageType.SMALL ?
                mSmallImageBufferedDiskCache : mDefaultBufferedDiskCache;
        if (Fresco.isOpenLog() && null != context &&null != context.getImageRequest() && null != context.getImageRequest().getSourceUri()){
            Fresco.uploadLog("FrescoTag", "DiskCacheProducer acquire lock " + context.getImageRequest().getSourceUri().toString(), null);
        }
        // 获取磁盘缓存的查询中
        DiskLookupContinuation continuation = new DiskLookupContinuation(consumer, context, lock);
        // A fresh flag per request, set by the cancellation callback and handed to every lookup
        // made for this request.
        AtomicBoolean isCanceled = new AtomicBoolean(false);
        subscribeTaskForRequestCancellation(isCanceled, context, lock);
        try {
            // A zero timeout makes this a non-blocking attempt that returns at once.
            if (lock.tryAcquire(0, TimeUnit.MILLISECONDS)) {
                // Lock acquired: look up now, otherwise queue until the lock is released
                doLookup(continuation, cache, cacheKey, isCanceled);
            } else {
                // The request is queued without a permit; canExecute tries to take it later on the
                // handler thread.
                processDuplicationRequest(continuation, context, cache, cacheKey, lock, isCanceled);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // After an interrupt, the lookup runs without a permit; clearing mLock means nothing
            // later releases a permit this request never took.
            continuation.mLock = null;
            doLookup(continuation, cache, cacheKey, isCanceled);
        }
    }

    private void doLookup(Continuation<EncodedImage, Void> continuation,
                                               BufferedDiskCache cache,
                                               CacheKey cacheKey,
                                               final AtomicBoolean isCanceled) {
        // The continuation runs once the cache task completes, whether it succeeded, faulted or
        // was cancelled.
        cache.get(cacheKey, isCanceled).continueWith(continuation);
    }

    protected void processDuplicationRequest(Continuation<EncodedImage, Void> continuation,
                                               ProducerContext context, BufferedDiskCache cache,
                                               CacheKey cacheKey,
                                               Semaphore probeLock,
                                               final AtomicBoolean isCanceled) {

        // The task captures everything needed to repeat doLookup later on the handler thread.
        mProcessor.addTask(new PollingTask(continuation, context, cache, cacheKey, probeLock, isCanceled));
    }

    /**
     * Holds requests that are waiting for a busy key and checks them on a dedicated HandlerThread;
     * a poll runs only in response to a HANDLE_DISK message.
     */
    protected class DuplicateRequestProcessor {

        private static final int HANDLE_DISK = 1000;

        private ConcurrentLinkedQueue<PollingTask> mQueue = new ConcurrentLinkedQueue<PollingTask>();

        private HandlerThread mHandlerThread;
        private Handler mHandler;

        public DuplicateRequestProcessor() {
            mHandlerThread = new HandlerThread("handle_duplicate_disk");
            mHandlerThread.start();
            mHandler = null;
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Every message, whatever its contents, triggers exactly one poll.
                    poll();
                }
            };
        }

        /**
         * Collects under the queue lock every task whose canExecute succeeds, then removes and
         * runs them. Example: three queued requests for one key after a release: the first one
         * iterated takes the permit, the other two fail tryAcquire and stay queued. Tasks left in
         * the queue are retried only when addTask or a release calls process again.
         */
        private void poll() {
            List<PollingTask> taskList = new ArrayList<PollingTask>();
            synchronized (mQueue) {
                for (PollingTask task: mQueue) {
                    if (task == null) {
                        continue;
                    }
                    if (task.canExecute()) {
                        taskList.add(task);
                    }
                }
            }
            if (taskList != null) {
                // Only the collected tasks are removed, so tasks offered after the synchronized
                // block stay queued.
                mQueue.removeAll(taskList);
                for (PollingTask task: taskList) {
                    // Each lookup starts on the handler thread, with the permit already held by
                    // its task.
                    task.execute();
                }
            }
        }

        /**
         * Adding schedules a poll through process(); later releases call process() again.
         */
        public void addTask(PollingTask task) {
            synchronized (mQueue) {
                mQueue.offer(task);
            }
            process();
        }

        public void process() {
            synchronized (mQueue) {
                if (mQueue.size() > 0) {
                    // The hasMessages check keeps at most one poll pending. The one-second delay
                    // means a queued request waits about that long even if the permit frees
                    // sooner.
                    if (!mHandler.hasMessages(HANDLE_DISK)) {
                        Message msg = Message.obtain();
                        msg.what = HANDLE_DISK;
                        mHandler.sendMessageDelayed(msg, 1000);
                    }
                }
            }

        }
    }

    protected interface IPollingTask {
        void execute();
    }

    /**
     * A snapshot of a request that was waiting when its key's permit was busy.
     */
    protected class PollingTask implements IPollingTask{

        Continuation<EncodedImage, Void> continuation;
        ProducerContext producerContext;
        BufferedDiskCache cache;
        CacheKey cacheKey;
        Semaphore mLock;
        AtomicBoolean mIsCanceled;

        public PollingTask(Continuation<EncodedImage, Void> continuation, ProducerContext producerContext, BufferedDiskCache cache, CacheKey cacheKey, Semaphore lock, AtomicBoolean isCanceled) {
            this.continuation = continuation;
            this.producerContext = producerContext;
            this.cache = cache;
            this.cacheKey = cacheKey;
            this.mLock = lock;
            this.mIsCanceled = isCanceled;
        }

        /**
         * Returns true without acquiring anything when there is no lock. Otherwise it makes a
         * non-blocking attempt, and a true result means the permit is now held. On interrupt it
         * clears the continuation's lock and returns true, so the lookup proceeds without a
         * permit.
         */
        public boolean canExecute() {
            try {
                if (mLock != null) {
                    return mLock.tryAcquire(0, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (continuation instanceof DiskLookupContinuation) {
                    ((DiskLookupContinuation) continuation).mLock = null;
                }
            }
            return true;
        }

        @Override
        public void execute() {
            doLookup(continuation, cache, cacheKey, mIsCanceled);
        }
    }

    /**
     * Completes the disk lookup for one request and decides who owns the permit next.
     */
    protected class DiskLookupContinuation implements Continuation<EncodedImage, Void> {

        protected ProducerContext mProducerContext;
        Consumer<EncodedImage> mConsumer;
        private Semaphore mLock;

        public DiskLookupContinuation(
                final Consumer<EncodedImage> consumer,
                final ProducerContext producerContext,
                final Semaphore lock) {
            mProducerContext = producerContext;
            mConsumer = consumer;
            mLock = lock;
        }

        /**
         * Finds the image from disk cache and produce results. If not succeeds, delegates to the
         * next producer. Returns null since there are no more continuations.
         */
        @Override
        public Void then(Task<EncodedImage> task) throws Exception {
            ProducerListener listener = mProducerContext.getListener();
            String requestId = mProducerContext.getId();

            ImageRequest imageRequest = mProducerContext.getImageRequest();
            // The key and cache are recomputed from the request in the same way produceResults
            // computes them.
            CacheKey cacheKey = mCacheKeyFactory.getEncodedCacheKey(imageRequest);
            BufferedDiskCache cache = imageRequest.getImageType() == ImageRequest.ImageType.SMALL ?
                    mSmallImageBufferedDiskCache : mDefaultBufferedDiskCache;

            // A cancelled task and one that faulted with CancellationException are both handled as
            // a cancellation.
            if (task.isCancelled() || (task.isFaulted() && task.getError() instanceof CancellationException)) {
                if (Fresco.isOpenLog() && null != mProducerContext && null != mProducerContext.getImageRequest() && null != mProducerContext.getImageRequest().getSourceUri()){
                    Fresco.uploadLog("FrescoTag", "DiskCacheProducer cancel to release lock " + mProducerContext.getImageRequest().getSourceUri().toString(), null);
                }
                // No consumer will take over the permit on this path, so it is released here.
                relaseSemaphoreByCacheKey(mLock);
                listener.onProducerFinishWithCancellation(requestId, PRODUCER_NAME, null);
                mConsumer.onCancellation();
            } else if (task.isFaulted()) {
                listener.onProducerFinishWithFailure(requestId, PRODUCER_NAME, task.getError(), null);
                if (Fresco.isOpenLog() && null != mProducerContext && null != mProducerContext.getImageRequest() && null != mProducerContext.getImageRequest().getSourceUri()){
                    Fresco.uploadLog("FrescoTag", "DiskCacheProducer fault start next producer " + mProducerContext.getImageRequest().getSourceUri().toString(), null);
                }
                // The permit moves to the DiskCacheConsumer and stays held through the fetch.
                // Queued duplicates therefore wait, and their later lookups can hit the entry this
                // fetch writes.
                maybeStartInputProducer(mConsumer,
                        createConsumer(mConsumer, cache, cacheKey, mLock, mProducerContext), mProducerContext, mLock);
            } else {
                EncodedImage cachedReference = task.getResult();
                if (cachedReference != null) {
                    listener.onProducerFinishWithSuccess(
                            requestId,
                            PRODUCER_NAME,
                            getExtraMap(listener, requestId, true));
                    // The buffer reference is taken first so that the finally block can close it
                    // together with the image once the consumer returns.
                    CloseableReference<PooledByteBuffer> ref = cachedReference.getByteBufferRef();
                    try {
                        if (Fresco.isOpenLog() && null != mProducerContext && null != mProducerContext.getImageRequest() && null != mProducerContext.getImageRequest().getSourceUri()){
                            Fresco.uploadLog("FrescoTag", "DiskCacheProducer cache not null to release lock " + mProducerContext.getImageRequest().getSourceUri().toString(), null);
                        }
                        // Released before delivery so that waiting requests for this key can be
                        // polled while the consumer works.
                        relaseSemaphoreByCacheKey(mLock);
                        mConsumer.onNewResult(cachedReference, true);
                    } finally {
                        cachedReference.close();
                        ref.close();
                    }
                } else {
                    listener.onProducerFinishWithSuccess(
                            requestId,
                            PRODUCER_NAME,
                            getExtraMap(listener, requestId, false));
                    if (Fresco.isOpenLog() && null != mProducerContext && null != mProducerContext.getImageRequest() && null != mProducerContext.getImageRequest().getSourceUri()){
                        Fresco.uploadLog("FrescoTag", "DiskCacheProducer fault start next producer " + mProducerContext.getImageRequest().getSourceUri().toString(), null);
                    }
                    maybeStartInputProducer(
                            mConsumer,
                            createConsumer(mConsumer, cache, cacheKey, mLock, mProducerContext), mProducerContext,mLock);
                }
            }

            return null;
        }
    }

    /**
     * Releases only when no permit is available, so the count never exceeds one and repeated calls
     * are harmless. For example, after a cancellation release, a later failure call sees one
     * permit and skips. A null lock is ignored.
     */
    protected void relaseSemaphoreByCacheKey(Semaphore mLock) {
        try {
            if (mLock != null && mLock.availablePermits() < 1) {
                mLock.release();
                mProcessor.process();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the one semaphore for a key string, creating it with a single permit on first use. A
     * null key is folded into one shared entry.
     */
    protected static synchronized Semaphore getSemaphoreForUri(String cacheKey) {
        if (cacheKey == null) {
            cacheKey = "";
        }
        Semaphore lock = uriLocks.get(cacheKey);
        if (lock == null) {
            lock = new Semaphore(1);
            uriLocks.put(cacheKey, lock);
        }
        return lock;
    }

    /**
     * Wraps the downstream consumer. It writes the final fetched image to disk and returns the
     * key's permit when the fetch ends.
     */
    public class DiskCacheConsumer extends DelegatingConsumer<EncodedImage, EncodedImage> {
        private final BufferedDiskCache mCache;
        protected final CacheKey mCacheKey;
        protected Semaphore mLock;
        protected ProducerContext mContext;

        protected DiskCacheConsumer(
                final Consumer<EncodedImage> consumer,
                final BufferedDiskCache cache,
                final CacheKey cacheKey,
                Semaphore lock,
                ProducerContext context) {
            super(consumer);
            mCache = cache;
            mCacheKey = cacheKey;
            mLock = lock;
            mContext = context;
        }

        @Override
        public void onNewResultImpl(EncodedImage newResult, boolean isLast) {
            // Only a final, non-null result is written; intermediate results pass straight
            // through.
            if (newResult != null && isLast) {
                if (Fresco.isDebugMode()) {
                    // In both modes an image is written only when its width is at most
                    // BitmapUtil.MAX_BITMAP_WIDTH.
                    if (newResult.getWidth() <= BitmapUtil.MAX_BITMAP_WIDTH) {
                        mCache.put(mCacheKey, newResult);
                    }
                } else {
                    // 大于最大宽度的时候不写入缓存
                    if (newResult.getWidth() <= BitmapUtil.MAX_BITMAP_WIDTH) {
                        mCache.put(mCacheKey, newResult);
                    }
                }
            }

            // The release runs only for the last result, null or not, before the result is passed
            // on.
            if (isLast) {
                relaseSemaphoreByCacheKey(mLock);
            }
            // Pass the result to consumer side
            getConsumer().onNewResult(newResult, isLast);
        }

        @Override
        protected void onCancellationImpl() {
            // Cancellation and failure each return the permit before the delegate is notified.
            relaseSemaphoreByCacheKey(mLock);
            super.onCancellationImpl();
        }

        @Override
        protected void onFailureImpl(Throwable t) {
            relaseSemaphoreByCacheKey(mLock);
            super.onFailureImpl(t);
        }
    }

    /**
     * Overridable factory for the consumer that receives the input producer's results.
     */
    protected Consumer createConsumer(
            final Consumer consumer,
            final BufferedDiskCache cache,
            final CacheKey cacheKey,
            Semaphore lock,
            ProducerContext context) {
        return new DiskCacheConsumer(consumer, cache, cacheKey, lock, context);
    }

    private void maybeStartInputProducer(
            Consumer<EncodedImage> consumerOfDiskCacheProducer,
            Consumer<EncodedImage> inputConsumer,
            ProducerContext producerContext, Semaphore lock) {
        // Levels whose value is at least DISK_CACHE's forbid going past the disk, so the request
        // ends here with a null final result.
        if (producerContext.getLowestPermittedRequestLevel().getValue() >=
                ImageRequest.RequestLevel.DISK_CACHE.getValue()) {
            // Only a DiskCacheConsumer owns a held permit; on the disabled-cache path,
            // inputConsumer is the caller's own consumer and the lock is null.
            if (inputConsumer instanceof DiskCacheConsumer)
                relaseSemaphoreByCacheKey(lock);
            consumerOfDiskCacheProducer.onNewResult(null, true);
        } else {
            mInputProducer.produceResults(inputConsumer, producerContext);
        }
    }

    @VisibleForTesting
    static Map<String, String> getExtraMap(ProducerListener listener, String requestId,
                                                     boolean valueFound) {

        // The map is built only when the listener asks for extras.
        return !listener.requiresExtraMap(requestId) ? null :
                ImmutableMap.of(VALUE_FOUND, String.valueOf(valueFound));
    }


    private void subscribeTaskForRequestCancellation(final AtomicBoolean mIsCanceled,
                                                     ProducerContext producerContext, final Semaphore lock) {
        // Cancellation only sets the flag; a queued task stays in the queue and still runs its
        // lookup, with the flag set.
        producerContext.addCallbacks(
                new BaseProducerContextCallbacks() {
                    @Override
                    public void onCancellationRequested() {
                        mIsCanceled.set(true);
                    }
                });
    }

}
