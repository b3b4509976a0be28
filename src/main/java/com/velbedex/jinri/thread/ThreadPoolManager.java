/*
 * Owns one lazily created executor per task category and maps integer type codes to them. Each
 * pool is built on first request, using double-checked locking on the class object. Most pools are
 * NamedThreadPool instances with a 16-slot queue, threads named through NamedThreadFactory, and a
 * RejectToPoolPolicy that reroutes overflow to a single-thread "reject" pool with an unbounded
 * queue. The logging pool is a plain single-thread executor with an unbounded queue, and the
 * advertisement pool instead drops its oldest queued task.
 */
package com.velbedex.jinri.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    /**
     * Read once when the class loads; listDbPool uses it as its maximum size, with a floor of 2.
     */
    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * These fields are volatile so that double-checked initialization publishes fully built pools:
     * a thread that sees a non-null field also sees the constructed executor.
     */
    private volatile ThreadPoolExecutor ioWritePool;
    private volatile ThreadPoolExecutor heavyPool;
    private volatile ThreadPoolExecutor lightPool;
    private volatile ThreadPoolExecutor loggingPool;
    private volatile ThreadPoolExecutor localMediaPool;
    private volatile ThreadPoolExecutor advertisementPool;
    private volatile ThreadPoolExecutor taskDistributePool;
    private volatile ThreadPoolExecutor listDbPool;

    /**
     * Capacity of each bounded ArrayBlockingQueue. With core 2 and max 4, a pool runs 2 tasks,
     * queues 16 more, then adds up to 2 threads. A task submitted while all 4 threads are busy and
     * the queue is full is rejected and rerouted.
     */
    private int queueCapacity = 16;

    private ThreadPoolManager() {
    }

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ThreadPoolManager instance = null;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public void startThread(Runnable task, String name) {
        // The thread starts straight away outside any pool, so the task is not queued, bounded or
        // timed.
        Thread thread = createThread(task, name);
        thread.start();
    }

    public Thread createThread(Runnable task, String name) {
        // A new ThreadGroup is created for every thread, and all of them carry the same name.
        ThreadGroup group = new ThreadGroup("ThreadGroup#RunnablePool");
        Thread thread = new NamedThread(group, task, name);
        // MIN_PRIORITY is 1, so these threads run at priority 3, below the normal 5. Pool threads
        // get the same priority because NamedThreadFactory reaches this method through
        // ThreadHelper.newThread.
        thread.setPriority(Thread.MIN_PRIORITY + 2);
        return thread;
    }

    public Thread createThreadInGroup(ThreadGroup threadGroup, Runnable task, String name) {
        Thread thread = new NamedThread(threadGroup, task, name);
        thread.setPriority(Thread.MIN_PRIORITY + 2);
        return thread;
    }


    public void executeTask(TimedRunnable timedRunnable, int type) {
        ThreadPoolExecutor executor = getExecutor(type);
        executor.execute(timedRunnable);
    }

    /**
     * Codes: 1 io write, 2 heavy, 3 light, 4 logging, 8 advertisement, 9 task distribute, 11 list
     * db, 12 local media. Any other code, such as 0 or 5, falls back to the light pool. Each pool
     * is created on its first request and reused afterwards.
     */
    public ThreadPoolExecutor getExecutor(int type) {
        ThreadPoolExecutor executor = null;
        switch (type) {
            case 1:
                initIoWritePool();
                executor = ioWritePool;
                break;
            case 2:
                initHeavyPool();
                executor = heavyPool;
                break;
            case 3:
                initLightPool();
                executor = lightPool;
                break;
            case 4:
                initLoggingPool();
                executor = loggingPool;
                break;
            case 12:
                initLocalMediaPool();
                executor = localMediaPool;
                break;
            case 8:
                initAdPool();
                executor = advertisementPool;
                break;
            case 11:
                initListDbPool();
                executor = listDbPool;
                break;
            case 9:
                initTaskDistributePool();
                executor = taskDistributePool;
                break;
            default:
                initLightPool();
                executor = lightPool;
                break;


        }


        return executor;
    }

    private void initIoWritePool() {
        if (ioWritePool == null) {
            // All pools lock on ThreadPoolManager.class, so building one pool briefly blocks the
            // first build of any other pool and the first creation in getInstance.
            synchronized (ThreadPoolManager.class) {
                if (ioWritePool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    // Core 2 and max 4 are under NamedThreadPool's clamp thresholds and take
                    // effect as given; idle threads beyond the core exit after 2 seconds.
                    ioWritePool = new NamedThreadPool(
                            2,
                            4,
                            2L,
                            TimeUnit.SECONDS, queue,
                            new NamedThreadFactory("io_write_read"),
                            new RejectToPoolPolicy("io_write_read"),
                            "io_write_read"
                    );
                }
            }
        }
    }

    public void initHeavyPool() {
        if (heavyPool == null) {
            synchronized (ThreadPoolManager.class) {
                if (heavyPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    heavyPool = new NamedThreadPool(
                            2,
                            4,
                            2L,
                            TimeUnit.SECONDS, queue,
                            new NamedThreadFactory("heavy_operation"),
                            new RejectToPoolPolicy("heavy_operation"),
                            "heavy_operation"
                    );
                }
            }
        }
    }

    private void initLoggingPool() {
        if (loggingPool == null) {
            synchronized (ThreadPoolManager.class) {
                if (loggingPool == null) {
                    // Unbounded queue: while the pool is running, tasks wait here instead of being
                    // rejected, and the single thread runs them in submission order.
                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
                    // A plain ThreadPoolExecutor, so the log-writing tasks themselves are not
                    // renamed or timed, and the logging that NamedThreadPool schedules here does
                    // not feed back into itself.
                    loggingPool = new ThreadPoolExecutor(
                            1,
                            1,
                            0L,
                            TimeUnit.SECONDS,
                            queue,
                            new NamedThreadFactory("logging"),
                            new RejectToPoolPolicy("logging")
                    );
                }
            }
        }
    }

    public void initLightPool() {
        if (lightPool == null) {
            synchronized (ThreadPoolManager.class) {
                if (lightPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    lightPool = new NamedThreadPool(
                            2,
                            4,
                            2L,
                            TimeUnit.SECONDS,
                            queue,
                            new NamedThreadFactory("light_operation"),
                            new RejectToPoolPolicy("light_operation"),
                            "light_operation"
                    );
                }
            }
        }
    }


    private void initAdPool() {
        if (advertisementPool == null) {
            synchronized (ThreadPoolManager.class) {
                if (advertisementPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    // When this pool and its queue are full, DiscardOldestPolicy drops the
                    // longest-waiting queued task and retries the new one, instead of rerouting to
                    // the reject pool.
                    advertisementPool = new NamedThreadPool(
                            2,
                            3,
                            2L,
                            TimeUnit.SECONDS,
                            queue,
                            new NamedThreadFactory("advertisement_fodder"),
                            new ThreadPoolExecutor.DiscardOldestPolicy(),
                            "advertisement_fodder"
                    );
                }
            }
        }
    }


    private void initListDbPool() {
        if (listDbPool == null) {
            synchronized (ThreadPoolManager.class) {
                if (listDbPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    // The maximum follows the core count, but NamedThreadPool turns any maximum
                    // above 5 into 2. For example, 4 cores give 4 and 8 cores give 2.
                    listDbPool = new NamedThreadPool(
                            2,
                            cpuCount < 2 ? 2 : cpuCount,
                            2L,
                            TimeUnit.SECONDS,
                            queue,
                            new NamedThreadFactory("list_db"),
                            new RejectToPoolPolicy("list_db"),
                            "list_db"
                    );
                }
            }
        }
    }

    private void initTaskDistributePool() {
        if (taskDistributePool == null) {
            synchronized (ThreadPoolManager.class) {
                if (taskDistributePool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    // With core and max both 1, tasks run one at a time in queue order; once 16
                    // tasks are queued, further ones go to the reject pool.
                    taskDistributePool = new NamedThreadPool(
                            1,
                            1,
                            0L,
                            TimeUnit.SECONDS,
                            queue,
                            new NamedThreadFactory("task_distribute"),
                            new RejectToPoolPolicy("task_distribute"),
                            "task_distribute"
                    );
                }
            }
        }
    }

    private void initLocalMediaPool() {
        if (localMediaPool == null) {
            synchronized (ThreadPoolManager.class) {
                if (localMediaPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(queueCapacity);
                    // Core 0 and max 8, which NamedThreadPool reduces to max 2. With no core
                    // threads, the executor still starts a worker when a task is queued and none
                    // exists, and workers that stay idle for 10 seconds exit.
                    localMediaPool = new NamedThreadPool(
                            0,
                            8,
                            10L,
                            TimeUnit.SECONDS,
                            queue,
                            new NamedThreadFactory("load_local_media"),
                            new RejectToPoolPolicy("load_local_media"),
                            "load_local_media"
                    );
                }
            }
        }
    }


    /**
     * Sends tasks that a pool cannot accept to the shared reject pool instead of throwing
     * RejectedExecutionException.
     */
    public static class RejectToPoolPolicy implements RejectedExecutionHandler {

        public String label;

        public RejectToPoolPolicy(String label) {
            this.label = label;
        }

        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The reject pool's queue is unbounded, so while that pool is running, a rerouted task
            // waits there rather than being rejected again.
            RejectPoolHolder.pool.execute(r);
        }

    }

    /**
     * Holder class: the JVM builds the reject pool during class initialization the first time a
     * rejection reads RejectPoolHolder.pool, with no explicit lock needed.
     */
    private static class RejectPoolHolder {
        private final static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        private final static ThreadPoolExecutor pool = new NamedThreadPool(
                1,
                1,
                0L,
                TimeUnit.SECONDS,
                queue,
                new NamedThreadFactory("reject"),
                new RejectToPoolPolicy("reject"),
                "reject"
        );
    }


}
