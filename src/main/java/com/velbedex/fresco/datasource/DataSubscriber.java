/*
 * Callbacks a data source sends for a new result, a failure, a cancellation and progress.
 */
package com.velbedex.fresco.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);

    void onCancellation(DataSource<T> dataSource);

    void onProgressUpdate(DataSource<T> dataSource);
}
