/*
 * Lazily creates one shared dispatcher that hands runnables to executors from the NetworkContext
 * provider, chosen by priority.
 */
package com.velbedex.base.network.http.task;

import com.velbedex.base.network.NetworkContext;

public class ExecutorDispatcher {
    private static volatile ExecutorDispatcher instance;
    public static ExecutorDispatcher getInstance() {
        if (instance == null) {
            synchronized (ExecutorDispatcher.class) {
                // The second check under the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new ExecutorDispatcher();
                }
            }
        }
        return instance;
    }

    private ExecutorDispatcher() {

    }

    public void executeOnPool(Runnable runnable, int priority) {
        // With no provider set, the runnable is dropped without running and without an error.
        if (NetworkContext.getExecutorProvider() != null) {
            NetworkContext.getExecutorProvider().getExecutor(priority).execute(runnable);
        }
    }

    public void executeOnOtherPool(Runnable runaable, int priority) {
        if (NetworkContext.getExecutorProvider() != null) {
            // Same as executeOnPool, but the runnable goes to the scheduled executor for that
            // priority and runs without delay.
            NetworkContext.getExecutorProvider().getScheduledExecutor(priority).execute(runaable);
        }
    }
}
