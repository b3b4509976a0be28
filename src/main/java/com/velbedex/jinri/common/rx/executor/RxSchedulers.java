/*
 * Builds a new ExecutorScheduler around a ThreadPoolManager pool chosen by id: newScheduler uses
 * pool 1, newIoScheduler pool 2, and newPoolScheduler any id the caller passes.
 */
package com.velbedex.jinri.common.rx.executor;

import com.velbedex.jinri.thread.ThreadPoolManager;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;

public class RxSchedulers {
    private static final AtomicReference<RxSchedulers> sInstance = new AtomicReference<>();

    public static Scheduler newScheduler(String schedName) {
        return newPoolScheduler(1, schedName);
    }

    public static Scheduler newIoScheduler(String schedName) {
        return newPoolScheduler(2, schedName);
    }

    public static Scheduler newPoolScheduler(int poolId, String schedName) {
        ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getExecutor(poolId);
        return new ExecutorScheduler(executor, schedName);
    }
}
