/*
 * Sits after an encoded-image producer, ignores intermediate results and decodes only the last
 * one. That image is decoded on mExecutor, and the context's listener gets start and finish
 * events. The result reaches the downstream consumer as a single final result, and any decode
 * error reaches it as a failure.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.decoder.ImageDecoder;
import com.velbedex.fresco.imagepipeline.decoder.ProgressiveJpegConfig;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.ByteArrayPool;

import java.util.concurrent.Executor;

/** Decodes the final encoded image on the decode executor. */
public class DecodeProducer implements Producer<CloseableReference<CloseableImage>> {
    static final String PRODUCER_NAME = "DecodeProducer";
    protected final Producer<EncodedImage> mInputProducer;
    private final Executor mExecutor;
    private final ImageDecoder mImageDecoder;

    public DecodeProducer(ByteArrayPool byteArrayPool, Executor executor, ImageDecoder imageDecoder,
                          ProgressiveJpegConfig progressiveJpegConfig, boolean downsampleEnabled,
                          boolean resizeAndRotateEnabledForNetwork, Producer<EncodedImage> inputProducer,
                          Executor dispatchExecutor) {
        mExecutor = executor;
        mImageDecoder = imageDecoder;
        mInputProducer = inputProducer;
    }

    @Override
    public void produceResults(final Consumer<CloseableReference<CloseableImage>> consumer,
                               final ProducerContext context) {
        mInputProducer.produceResults(new DelegatingConsumer<EncodedImage, CloseableReference<CloseableImage>>(consumer) {
            @Override
            protected void onNewResultImpl(EncodedImage newResult, boolean isLast) {
                if (!isLast) return;
                // A last result that is null or has no valid bytes fails the request instead of
                // being decoded.
                if (!EncodedImage.isValid(newResult)) {
                    getConsumer().onFailure(new IllegalStateException("no image data"));
                    return;
                }
                // The clone is this producer's own reference, closed in the finally below whether
                // decoding succeeds or fails.
                final EncodedImage image = EncodedImage.cloneOrNull(newResult);
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        context.getListener().onProducerStart(context.getId(), PRODUCER_NAME);
                        CloseableReference<CloseableImage> ref;
                        try {
                            ref = CloseableReference.of(mImageDecoder.decode(image, context.getImageRequest()));
                        } catch (Throwable t) {
                            // The listener hears of the failure before the consumer does.
                            context.getListener().onProducerFinishWithFailure(context.getId(), PRODUCER_NAME, t, null);
                            getConsumer().onFailure(t);
                            return;
                        } finally {
                            image.close();
                        }
                        context.getListener().onProducerFinishWithSuccess(context.getId(), PRODUCER_NAME, null);
                        try {
                            getConsumer().onNewResult(ref, true);
                        } finally {
                            // Closed after delivery, so a consumer that keeps the image must clone
                            // the reference.
                            ref.close();
                        }
                    }
                });
            }
        }, context);
    }
}
