/*
 * Streams an image download from a pluggable HTTP engine into a pooled byte buffer, then reports
 * progress, partial data, completion, cancellation or failure to the pipeline callback. fetch
 * first registers producer-context callbacks that set the fetch state's cancelled flag and forward
 * cancel and priority changes to the engine. It then hands the engine a response callback, and
 * when a response arrives the body is read chunk by chunk through a pooled scratch array into a
 * pooled output stream. notifyConsumer chooses the final callback from the continue-last setting,
 * cancellation, buffer presence and IO failure. Both pools must be set through their setters
 * before a response arrives, because the read path uses them without a null check.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.common.HttpFrescoResult;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.memory.ByteArrayPool;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferFactory;
import com.velbedex.fresco.imagepipeline.memory.PooledByteBufferOutputStream;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class CustomizeNetworkFetcher extends BaseNetworkFetcher {

    public ByteArrayPool getByteArrayPool() {
        return mByteArrayPool;
    }

    public void setByteArrayPool(ByteArrayPool byteArrayPool) {
        this.mByteArrayPool = byteArrayPool;
    }

    public PooledByteBufferFactory getPooledByteBufferFactory() {
        return mPooledByteBufferFactory;
    }

    public void setPooledByteBufferFactory(PooledByteBufferFactory pooledByteBufferFactory) {
        this.mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    /**
     * Supplies the scratch array of READ_SIZE bytes for each response and takes it back in the
     * finally block; the read path uses this field, not the byteArrayPool argument of fetch.
     */
    private ByteArrayPool mByteArrayPool;
    /**
     * Creates the output stream that gathers the whole body, sized up front when the response
     * reports a positive total length.
     */
    private PooledByteBufferFactory mPooledByteBufferFactory;

    @SuppressWarnings("GuardedByChecker")
    @Override
    public FetchState createFetchState(Consumer consumer, ProducerContext context) {
        // Must return a CustomizeFetchState, because fetch and its callbacks cast the state to
        // that type to read the cancelled, intermediate and progress flags; any other FetchState
        // would fail the cast.
        return new CustomizeFetchState(consumer, context);
    }

    /**
     * Passed to callback.onFailure when the engine reports no network at response time; it is
     * built with a null message, so ERROR_INFO is not carried as its message.
     */
    public static class NetworkUnavailableException extends Exception {
        public static final String ERROR_INFO = "network unavailable";

        public NetworkUnavailableException(String msg) {
            super(msg);
        }
    }

    /**
     * HTTP引擎接口
     */
    public interface HttpEngineInterface {
        /**
         * The engine runs the request for the given state and must report through exactly one of
         * the callback's methods; fetch relies on onResponse to drive all stream reading.
         */
        void execute(final CustomizeFetchState fetchState, final HttpResponseCallback callback);

        /**
         * 取消请求当前块下载
         */
        void onCancel();

        /**
         * 当前块下载出现异常【非用户取消，例如：网络断开】
         *
         * @param throwable 异常
         */
        void onFailure(Throwable throwable);

        /**
         * 网络状态
         *
         * @return true：网络可用，false：网络不可用
         */
        boolean isNetAvailable();

        /**
         * HTTP请求读取流中
         */
        void onProcessStream();

        /**
         * 读取流结束：包括正常读完和用户取消读取
         */
        void onReadFinish();

        /**
         * 下载图片过程中出现的异常
         * @param e 异常
         */
        void onException(Exception e);

        /**
         * 当前请求优先级变化
         *
         * @param priority 新的优先级
         */
        void onPriorityChange(Priority priority);
    }

    /**
     * HTTP引擎返回响应回调
     */
    public interface HttpResponseCallback {

        /**
         * 取消请求当前块下载
         */
        void onCancel();

        /**
         * 当前块下载出现异常【非用户取消，例如：网络断开】
         *
         * @param e 异常
         */
        void onFailure(Exception e);

        /**
         * 当前块下载响应
         *
         * @param result HTTP响应结果
         */
        void onResponse(HttpFrescoResult result);
    }


    /**
     * Requested size of the scratch array, 6 * 1024 = 6144 bytes, which is also the most one read
     * call asks for at a time.
     */
    private static final int READ_SIZE = 6 * 1024;

    @Override
    public void fetch(final HttpEngineInterface networkProcessor, final FetchState fetchState, final Callback callback, ByteArrayPool byteArrayPool) {
        // With a null callback nothing happens: no context callbacks are added and the engine is
        // never asked to execute.
        if (callback != null) {
            // Registered before execute so that a cancel arriving mid-request already sets the
            // flag that onResponse and the read loop check.
            fetchState.getContext().addCallbacks(
                    new BaseProducerContextCallbacks() {
                        // Sets the shared cancelled flag first, then tells the engine, so a read
                        // loop in progress stops at its next check even if the engine ignores
                        // onCancel.
                        @Override
                        public void onCancellationRequested() {
                            if (Fresco.isOpenLog() && fetchState != null && fetchState.getContext() != null
                                    && fetchState.getContext().getImageRequest() != null && fetchState.getContext().getImageRequest().getSourceUri() != null)
                                Fresco.uploadLog("FrescoTag", "NetworkFetchProducer BaseProducerContextCallbacks onCancellationRequested" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);

                            ((CustomizeFetchState) fetchState).setCancelled(true);
                            if (networkProcessor != null) {
                                networkProcessor.onCancel();
                            }
                        }

                        @Override
                        public void onPriorityChanged(Priority priority) {
                            if (Fresco.isOpenLog() && fetchState != null && fetchState.getContext() != null
                                    && fetchState.getContext().getImageRequest() != null && fetchState.getContext().getImageRequest().getSourceUri() != null)
                                Fresco.uploadLog("FrescoTag", "NetworkFetchProducer BaseProducerContextCallbacks onPriorityChange" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);

                            if (networkProcessor != null) {
                                networkProcessor.onPriorityChange(priority);
                            }
                        }
                    }
            );
            networkProcessor.execute((CustomizeFetchState) fetchState, new HttpResponseCallback() {

                @Override
                public void onCancel() {
                    // An engine-side cancel maps straight to pipeline cancellation without
                    // touching the fetch state.
                    callback.onCancellation();
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }

                @Override
                public void onResponse(HttpFrescoResult result) {
                    // Unlike the context callbacks, this log is written whether or not
                    // Fresco.isOpenLog() is on.
                    if (fetchState != null && fetchState.getContext() != null
                            && fetchState.getContext().getImageRequest() != null
                            && fetchState.getContext().getImageRequest().getSourceUri() != null)
                        Fresco.uploadLog("FrescoTag", "NetworkFetchProducer onResponse" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);

                    // The network check comes before the cancel check, so a response received
                    // while offline is reported as a failure even if the request was also
                    // cancelled.
                    if (networkProcessor != null && !networkProcessor.isNetAvailable()) {
                        callback.onFailure(new NetworkUnavailableException(null));
                        return;
                    }

                    if (((CustomizeFetchState) fetchState).isCancelled()) {
                        if (fetchState != null && fetchState.getContext() != null
                                && fetchState.getContext().getImageRequest() != null
                                && fetchState.getContext().getImageRequest().getSourceUri() != null)
                            Fresco.uploadLog("FrescoTag", "NetworkFetchProducer cancelled (before connect check if cancelled)" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                        callback.onCancellation();
                    } else {
                        InputStream inputStream = null;
                        byte[] buffer = null;
                        PooledByteBufferOutputStream pooledByteBufferOutputStream = null;
                        int totalBytes = 0;
                        try {
                            // Taken before anything that can throw, so the finally block can
                            // return it to the pool on every path.
                            buffer = mByteArrayPool.get(READ_SIZE);
                            // Kept in a local so both catch blocks can pass the expected size to
                            // notifyConsumer.
                            totalBytes = result.getTotalLength();
                            inputStream = result.getEntityStream();
                            // A response without a body goes straight to notifyConsumer with a
                            // null stream, which ends in cancellation or failure, never in a
                            // success.
                            if (null != inputStream) {

                                // A zero or negative length means the size is unknown, so the
                                // factory's default-sized stream is used and grows as written.
                                if (result.getTotalLength() > 0) {
                                    pooledByteBufferOutputStream = mPooledByteBufferFactory.newOutputStream(
                                            result.getTotalLength());
                                } else {
                                    pooledByteBufferOutputStream = mPooledByteBufferFactory.newOutputStream();
                                }

                                int byteToalRead = 0;
                                int byteRead;
                                // Stops only at end of stream (-1); zero-byte reads keep looping
                                // but write nothing.
                                while ((byteRead = inputStream.read(buffer)) >= 0) {

                                    // Cancellation is checked before and after each chunk: the
                                    // first check drops a chunk read after the cancel, the second
                                    // avoids another blocking read.
                                    if (((CustomizeFetchState) fetchState).isCancelled()) {
                                        break;
                                    }

                                    if (networkProcessor != null) {
                                        networkProcessor.onProcessStream();
                                    }
                                    // Running total for progress: for example, two full reads of
                                    // 6144 bytes give 12288.
                                    byteToalRead += byteRead;

                                    if (byteRead > 0) {
                                        pooledByteBufferOutputStream.write(buffer, 0, byteRead);
                                        // In intermediate mode each chunk reaches the callback
                                        // twice as a non-final response: once here with the
                                        // response's total length, and again through
                                        // notifyConsumer with the same value.
                                        if (((CustomizeFetchState) fetchState).isShouIntermediate()) {
                                            callback.onResponse(pooledByteBufferOutputStream, result.getTotalLength(), false);
                                            notifyConsumer((CustomizeFetchState) fetchState, callback, pooledByteBufferOutputStream, false, totalBytes, false, null);
                                        }

                                        if (((CustomizeFetchState) fetchState).isShowProcess()) {
                                            // Reports raw byte counts; the total may be zero or
                                            // negative when the length is unknown.
                                            callback.onProgressUpdate(byteToalRead, result.getTotalLength());
                                        }
                                    }

                                    if (((CustomizeFetchState) fetchState).isCancelled()) {
                                        break;
                                    }

                                }

                                // Called after both a normal end of stream and a break on
                                // cancellation.
                                if (networkProcessor != null) {
                                    networkProcessor.onReadFinish();
                                }

                                // Both branches make the same call; notifyConsumer reads the
                                // cancelled flag itself, giving cancellation without
                                // continue-last, or the partial buffer marked final with
                                // continue-last.
                                if (((CustomizeFetchState) fetchState).isCancelled()) {
                                    //如果用户取消，要看是否支持continuelast
                                    notifyConsumer((CustomizeFetchState) fetchState, callback, pooledByteBufferOutputStream, true, totalBytes, false, null);
                                } else {
                                    //达到结尾，正常读完
                                    notifyConsumer((CustomizeFetchState) fetchState, callback, pooledByteBufferOutputStream, true, totalBytes, false, null);
                                }

                            } else {
                                // Without continue-last this ends in cancellation; with it,
                                // cancellation if cancelled, otherwise failure with a generic
                                // exception.
                                notifyConsumer((CustomizeFetchState) fetchState, callback, null, true, totalBytes, false, null);
                            }

                        } catch (IOException ioe) {
                            try {
                                ioe.printStackTrace();

                                // The IO error is passed to the engine first; if that call throws,
                                // the consumer is notified without failure and the throwable goes
                                // up.
                                if (networkProcessor != null) {
                                    networkProcessor.onException(ioe);
                                }
                            } catch (Throwable t) {
                                // Uses the non-failure notify so the consumer hears once before
                                // the engine's throwable propagates.
                                notifyConsumer((CustomizeFetchState) fetchState, callback, pooledByteBufferOutputStream, true, totalBytes, false, null);
                                throw t;
                            }

                            //FAILED
                            notifyConsumer((CustomizeFetchState) fetchState, callback, pooledByteBufferOutputStream, true, totalBytes, true, ioe);
                        } catch (Throwable t) {
                            // 其他异常：先通知结果，再抛出
                            notifyConsumer((CustomizeFetchState) fetchState, callback, pooledByteBufferOutputStream, true, totalBytes, false, null);
                            // Rethrown after notifying, so the caller sees the error while the
                            // pipeline has already received a final callback.
                            throw t;
                        } finally {

                            // Any exception from close, including one from a null stream, is
                            // printed and swallowed, so the pool release and stream close below
                            // still run.
                            safeCloseStream(inputStream);

                            if (buffer != null) {
                                mByteArrayPool.release(buffer);
                            }
                            if (pooledByteBufferOutputStream != null) {
                                // Closed in finally after the last notify, on every path that
                                // created it.
                                pooledByteBufferOutputStream.close();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes and prints any exception instead of throwing, so cleanup in a finally block cannot be
     * cut short.
     */
    private static void safeCloseStream(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the outcome of a read into one pipeline callback. Worked case with continue-last on:
     * cancelled with 3000 bytes buffered gives onResponse(stream, total, true); cancelled with no
     * stream gives onCancellation. With it off, the IO flag wins with onFailure, then cancelled
     * gives onCancellation, then a stream gives onResponse, and no stream gives onCancellation.
     */
    private void notifyConsumer(CustomizeFetchState fetchState,
                                Callback callback,
                                PooledByteBufferOutputStream pooledOutputStream,
                                boolean success,
                                int totalBytes,
                                boolean ioException,
                                Exception e) {
        try {
            // In continue-last mode any non-null buffer is delivered as a response, even after a
            // cancel or an IO error, so a partial body can be kept.
            if (ImageRequest.isIsSupportContinuelast()) {
                if (pooledOutputStream == null) {
                    if (fetchState != null && fetchState.getContext() != null
                            && fetchState.getContext().getImageRequest() != null
                            && fetchState.getContext().getImageRequest().getSourceUri() != null)
                        Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer pooledOutputStream == null" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                    if (fetchState.isCancelled()) {
                        if (fetchState != null && fetchState.getContext() != null
                                && fetchState.getContext().getImageRequest() != null
                                && fetchState.getContext().getImageRequest().getSourceUri() != null)
                            Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer onCancellation" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                        callback.onCancellation();
                    } else {
                        if (e == null) {
                            // Ensures onFailure always gets a non-null exception.
                            e = new Exception("UNKNOWN EXCEPTION");
                        }
                        if (fetchState != null && fetchState.getContext() != null
                                && fetchState.getContext().getImageRequest() != null
                                && fetchState.getContext().getImageRequest().getSourceUri() != null)
                            Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer onFailure" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                        callback.onFailure(e);
                    }
                } else {
                    if (fetchState != null && fetchState.getContext() != null
                            && fetchState.getContext().getImageRequest() != null
                            && fetchState.getContext().getImageRequest().getSourceUri() != null)
                        Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer successful" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                    callback.onResponse(pooledOutputStream, totalBytes, success);
                }
            } else {
                // Without continue-last an IO error is always reported as a failure, even when a
                // partial buffer exists.
                if (ioException) {
                    if (e == null) {
                        e = new IOException();
                    }
                    if (fetchState != null && fetchState.getContext() != null
                            && fetchState.getContext().getImageRequest() != null
                            && fetchState.getContext().getImageRequest().getSourceUri() != null)
                        Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer onFailure not support continuelast" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                    callback.onFailure(e);
                } else {
                    if (fetchState.isCancelled()) {
                        if (fetchState != null && fetchState.getContext() != null
                                && fetchState.getContext().getImageRequest() != null
                                && fetchState.getContext().getImageRequest().getSourceUri() != null)
                            Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer onCancellation not support continuelast" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                        callback.onCancellation();
                    } else if (pooledOutputStream != null) {
                        if (fetchState != null && fetchState.getContext() != null
                                && fetchState.getContext().getImageRequest() != null
                                && fetchState.getContext().getImageRequest().getSourceUri() != null)
                            Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer successful not support continuelast" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                        callback.onResponse(pooledOutputStream, totalBytes, success);
                    } else {
                        if (fetchState != null && fetchState.getContext() != null
                                && fetchState.getContext().getImageRequest() != null
                                && fetchState.getContext().getImageRequest().getSourceUri() != null)
                            Fresco.uploadLog("FrescoTag", "NetworkFetchProducer notifyConsumer pooledOutputStream == null not support continuelast" + fetchState.getContext().getImageRequest().getSourceUri().toString(), null);
                        // No buffer and no cancel still ends as a cancellation, not a failure.
                        callback.onCancellation();
                    }
                }
            }
        } catch (Exception exet) {
            // An exception thrown by a consumer callback is printed and swallowed here, so it
            // never reaches the catch blocks in the read path.
            exet.printStackTrace();
        }
    }
}
