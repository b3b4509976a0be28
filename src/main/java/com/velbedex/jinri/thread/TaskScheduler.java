/*
 * Runs one-shot delayed tasks on a single background thread and tracks each pending one by a
 * string id. Each task removes its own entry as it starts, so the map holds only tasks not yet
 * begun, and cancel() can stop those.
 */
package com.velbedex.jinri.thread;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks once after a delay on one background thread; each scheduled task gets an id that
 * cancels it.
 */
public class TaskScheduler {
    private static final TaskScheduler instance = new TaskScheduler();

    private final ScheduledThreadPoolExecutor executor =
            new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("TaskScheduler"));
    private final Map<String, Future<?>> tasks = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public String schedule(final Runnable task, long delayMillis) {
        final String id = String.valueOf(ids.incrementAndGet());
        // The lock makes the put finish before the task's own remove can run, even with a zero
        // delay; without it, a task could remove its id before the put and leave a stale entry
        // behind.
        synchronized (tasks) {
            tasks.put(id, executor.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (tasks) {
                        tasks.remove(id);
                    }
                    task.run();
                }
            }, delayMillis, TimeUnit.MILLISECONDS));
        }
        return id;
    }

    public String postDelayed(TimerTask task, long delayMillis) {
        return schedule(task, delayMillis);
    }

    public void cancel(String id) {
        Future<?> task = id == null ? null : tasks.remove(id);
        if (task != null) {
            // With false, a task that has already started is not interrupted; by then its id has
            // already been removed anyway.
            task.cancel(false);
        }
    }
}
