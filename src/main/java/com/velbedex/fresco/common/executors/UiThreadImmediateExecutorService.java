/*
 * Single shared executor, created lazily under the class lock, whose handler is bound to the main
 * looper.
 */
package com.velbedex.fresco.common.executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs at once on the UI thread, otherwise posts to it. */
public class UiThreadImmediateExecutorService implements Executor {
    private static UiThreadImmediateExecutorService sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UiThreadImmediateExecutorService getInstance() {
        if (sInstance == null) sInstance = new UiThreadImmediateExecutorService();
        return sInstance;
    }

    @Override
    public void execute(Runnable command) {
        // Running inline means the command has finished when execute returns; posted commands run
        // later, in the order they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            command.run();
        } else {
            mHandler.post(command);
        }
    }
}
