package com.velbedex.fresco.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {
    boolean isClosed();

    T getResult();

    boolean hasResult();

    boolean isFinished();

    boolean hasFailed();

    Throwable getFailureCause();

    /** Total number of bytes to load, as reported by the fetch. */
    int getDataSize();

    /** Number of bytes loaded so far. */
    int getProgressSize();

    float getProgress();

    boolean close();

    void subscribe(DataSubscriber<T> dataSubscriber, Executor executor);
}
