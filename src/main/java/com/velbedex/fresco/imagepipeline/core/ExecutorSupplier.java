package com.velbedex.fresco.imagepipeline.core;

import java.util.concurrent.Executor;

/**
 * Supplier for executors that client get passed in to the image pipeline
 */
public interface ExecutorSupplier {

    /**
     * Executor for lightweighted background work.
     */
    Executor forLightweightBackgroundTasks();

    /** Executor related to local disk IO, like disk cache reads */
    Executor forLocalStorageRead();

    /** Executor related to local disk IO, like disk cache writes */
    Executor forLocalStorageWrite();

    /** Executor related to bitmap decoding */
    Executor forDecode();

    /** Executor related to background work */

    Executor forBackgroundTasks();

    /**
     * Executor for background IO work.
     */
    Executor forIOExecutorBack();

    /** Executor related to disk queue dispatch. */
    Executor forDiskDispatch();
}
