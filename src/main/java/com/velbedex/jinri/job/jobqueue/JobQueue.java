/*
 * Keeps BaseJobs in a priority queue and runs them on a ThreadPoolExecutor, submitting one
 * consumer task per newly added job. Each consumer run takes the head job under the queue lock,
 * moves its id from queued to running, and runs it with the configured retry limit. The queue
 * monitor guards the queue, the seq counter and that move between the two maps.
 */
package com.velbedex.jinri.job.jobqueue;

import com.velbedex.jinri.job.jobqueue.config.JobConfig;
import com.velbedex.jinri.job.jobqueue.nonPersistentQueue.TimeAwarePriorityQueue;
import com.velbedex.jinri.thread.NamedThreadFactory;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs {@link BaseJob}s on its own threads, highest priority first, equal priorities in the order
 * added. Adding a queued job again re-sorts it (e.g. after its priority changed).
 */
public class JobQueue {
    private static final Comparator<Job> ORDER = new Comparator<Job>() {
        @Override
        public int compare(Job a, Job b) {
            if (a.priority != b.priority) {
                // Higher priority sorts first, so 10 against 5 gives -1. Equal priorities fall
                // back to seq, lower first.
                return a.priority > b.priority ? -1 : 1;
            }
            return a.seq < b.seq ? -1 : (a.seq == b.seq ? 0 : 1);
        }
    };

    private final JobConfig config;
    private final TimeAwarePriorityQueue queue = new TimeAwarePriorityQueue(Integer.MAX_VALUE, ORDER);
    private final Map<Long, BaseJob> queued = new ConcurrentHashMap<>();
    private final Map<Long, BaseJob> running = new ConcurrentHashMap<>();
    private final ThreadPoolExecutor executor;
    private long seq;

    private final Runnable consumer = new Runnable() {
        @Override
        public void run() {
            BaseJob job;
            synchronized (queue) {
                job = (BaseJob) queue.poll();
                if (job == null) {
                    return;
                }
                // Running is filled before queued is emptied, so a status check never finds the id
                // in neither map.
                running.put(job.id, job);
                queued.remove(job.id);
            }
            try {
                job.run(config.retryLimit);
            } finally {
                running.remove(job.id);
            }
        }
    };

    public JobQueue(JobConfig config) {
        this.config = config;
        // Kept at least threadCount, since ThreadPoolExecutor rejects a maximum below the core
        // size.
        int max = Math.max(config.threadCount, config.maxThreads);
        executor = new ThreadPoolExecutor(config.threadCount, max, config.keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(config.name));
        executor.allowCoreThreadTimeOut(true);
    }

    public void addJob(BaseJob job) {
        synchronized (queue) {
            boolean requeue = queue.remove(job);
            // A fresh seq puts a re-added job behind the others of its priority.
            job.seq = ++seq;
            queue.offer(job);
            queued.put(job.id, job);
            if (requeue) {
                // A consumer was already submitted for this job, so no second one is sent.
                return;
            }
            // Grows from threadCount towards maxThreads while jobs wait.
            executor.setCorePoolSize(Math.min(executor.getMaximumPoolSize(), Math.max(config.threadCount, queue.size())));
        }
        job.onWriteStart();
        // With an unbounded work queue the executor starts new threads only up to its core size,
        // which is why the core size is raised above. For example, threadCount 1, maxThreads 4 and
        // five waiting jobs give a core size of 4.
        executor.execute(consumer);
    }

    public JobStatus getStatus(long id) {
        if (running.containsKey(id)) {
            return JobStatus.RUNNING;
        }
        Job job = queued.get(id);
        if (job == null) {
            // A job that moved to running between the two lookups is found by this second check.
            return running.containsKey(id) ? JobStatus.RUNNING : JobStatus.UNKNOWN;
        }
        // Jobs without a delay keep Long.MIN_VALUE and so report WAITING_READY.
        return job.getDelayUntilNs() <= System.nanoTime() ? JobStatus.WAITING_READY : JobStatus.WAITING_NOT_READY;
    }

    public boolean isQueued(long id) {
        return queued.containsKey(id);
    }
}
