/*
 * Template for subscribers: the abstract handlers do the work while the base decides on closing; a
 * failure closes the source even if the handler throws, and cancellation and progress are ignored.
 */
package com.velbedex.fresco.datasource;

/** Closes a finished data source once the subclass has handled it. */
public abstract class BaseDataSubscriber<T> implements DataSubscriber<T> {
    @Override
    public void onNewResult(DataSource<T> dataSource) {
        // Read before the handler runs, so an intermediate result leaves the source open.
        final boolean shouldClose = dataSource.isFinished();
        try {
            onNewResultImpl(dataSource);
        } finally {
            if (shouldClose) dataSource.close();
        }
    }

    @Override
    public void onFailure(DataSource<T> dataSource) {
        try {
            onFailureImpl(dataSource);
        } finally {
            dataSource.close();
        }
    }

    @Override
    public void onCancellation(DataSource<T> dataSource) {
    }

    @Override
    public void onProgressUpdate(DataSource<T> dataSource) {
    }

    protected abstract void onNewResultImpl(DataSource<T> dataSource);

    protected abstract void onFailureImpl(DataSource<T> dataSource);
}
