/*
 * A decode producer that asks its input producer for encoded images but drops every event it
 * receives, whether new results, failures, cancellations or progress, without decoding them. The
 * consumer passed to produceResults is never called by this code, so the stages after this one get
 * no callback from it.
 */
package com.velbedex.fresco.imagepipeline.producers;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.decoder.ImageDecoder;
import com.velbedex.fresco.imagepipeline.decoder.ProgressiveJpegConfig;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.EncodedImage;
import com.velbedex.fresco.imagepipeline.memory.ByteArrayPool;

import java.util.concurrent.Executor;

/**
 * 拦截输入结果的解码 Producer：上游结果全部被丢弃，不进入解码
 */
public class DecodeHandleFailProducer extends DecodeProducer {

    public DecodeHandleFailProducer(ByteArrayPool ByteArrayPool, Executor Executor,
                                    ImageDecoder ImageDecoder,
                                    ProgressiveJpegConfig ProgressiveJpegConfig,
                                    boolean DownsampleEnabled,
                                    boolean resizeAndRotateEnabledForNetwork,
                                    Producer<EncodedImage> Producer, Executor executor) {
        // Passes all settings to DecodeProducer unchanged; only produceResults differs.
        super(ByteArrayPool, Executor, ImageDecoder, ProgressiveJpegConfig, DownsampleEnabled,
                resizeAndRotateEnabledForNetwork, Producer, executor);
    }

    @Override
    public void produceResults(Consumer<CloseableReference<CloseableImage>> consumer, ProducerContext producerContext) {
        // Subscribes with an empty consumer, so upstream work still runs while nothing is
        // forwarded to the consumer argument.
        mInputProducer.produceResults(new Consumer<EncodedImage>() {
            @Override
            public void onNewResult(EncodedImage newResult, boolean isLast) {
                //拦截待定
            }

            @Override
            public void onFailure(Throwable t) {
                //拦截待定
            }

            @Override
            public void onCancellation() {
                //拦截待定
            }

            @Override
            public void onProgressUpdate(float progress, int imageStepPercent, int totalPercent) {
                //拦截待定
            }
        }, producerContext);


    }


}
