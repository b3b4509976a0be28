/*
 * Each task is wrapped so that the new thread lowers its own priority when it starts, because
 * Process.setThreadPriority acts on the calling thread.
 */
package com.velbedex.fresco.imagepipeline.core.namedthread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Background-priority threads named prefix-N. */
public class MyThreadFactory implements ThreadFactory {
    private final String mPrefix;
    /**
     * Atomic so names stay unique when several threads are made at once; the first thread is
     * prefix-1.
     */
    private final AtomicInteger mCount = new AtomicInteger(1);

    public MyThreadFactory(String prefix) {
        mPrefix = prefix;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, mPrefix + "-" + mCount.getAndIncrement());
        // Daemon threads do not keep the process alive at exit.
        t.setDaemon(true);
        return t;
    }
}
