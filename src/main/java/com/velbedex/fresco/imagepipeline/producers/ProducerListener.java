/*
 * Receives start and finish events for each producer run, keyed by request id and producer name;
 * each finish event may carry an extra map of details.
 */
package com.velbedex.fresco.imagepipeline.producers;

import java.util.Map;

public interface ProducerListener {
    void onProducerStart(String requestId, String producerName);

    void onProducerFinishWithSuccess(String requestId, String producerName, Map<String, String> extraMap);

    void onProducerFinishWithFailure(String requestId, String producerName, Throwable t, Map<String, String> extraMap);

    void onProducerFinishWithCancellation(String requestId, String producerName, Map<String, String> extraMap);

    boolean requiresExtraMap(String requestId);
}
