package com.velbedex.fresco.imagepipeline.core;

import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.core.namedthread.MyThreadFactory;

import java.util.Comparator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementation of ExecutorSupplier based on ThreadPoolExecutors.
 */
public class DefaultExecutorSupplier implements ExecutorSupplier {


    /**
     * Maximum number of threads for IO-bound work
     */
    private static final int NUM_IO_BOUND_THREADS = 4;
    private static final int NUM_LIGHTWEIGHT_BACKGROUND_THREADS = 1;

    //最近被reject生成的任务
    private static LinkedBlockingQueue<Runnable> rejectQueue = new LinkedBlockingQueue<Runnable>();
    //生成一个可复用的、单例的线程池：
    //corePoolSize 1   maxPoolSize 1	0L  TimeUnit.SECONDS
    private static ThreadPoolExecutor sRejectExecutor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.SECONDS, rejectQueue);

    /**
     * Initial capacity of each queue, not a limit on queued tasks.
     */
    private int maxSize = 128;  //队列初始容量
    private Comparator<Runnable> comparator = new PriorityComparator();

    /**
     * Priority-ordered work queues, one per executor.
     */
    private PriorityBlockingQueue<Runnable> mIoQueue;
    private PriorityBlockingQueue<Runnable> mCpuQueue;
    private PriorityBlockingQueue<Runnable> mBackgroundQueue;
    private PriorityBlockingQueue<Runnable> mLightWeightQueue;
    private PriorityBlockingQueue<Runnable> mIoBackQueue;

    /**
     * 磁盘调度线程队列
     */
    private PriorityBlockingQueue<Runnable> mDiskDispatchQueue;


    /** The executor for work related to local disk IO, like disk cache reads */
    private final Executor mIoBoundExecutor;

    private final Executor mIOBackExecutor;

    /** The executor for work related to decoding */
    private final Executor mDecodeExecutor;

    /** The executor for work related to background work */
    private final Executor mBackgroundExecutor;

    /** The executor for work related to light weight background work */
    private final Executor mLightWeightBackgroundExecutor;

    /**
     * The executor thread for disk queue dispatch
     */
    private final Executor mDiskDispatchExecutor;

    public DefaultExecutorSupplier(int numCpuBoundThreads) {
        // Clamp to a floor of 2, so 0, 1 and negative values all give a maximum of 2 for the
        // decode and background pools.
        if (numCpuBoundThreads < 2) {
            numCpuBoundThreads = 2;
        }
        // PriorityBlockingQueue is unbounded, so maxSize is only the starting capacity and offers
        // never fail. A ThreadPoolExecutor starts threads beyond its core size only when an offer
        // fails, so each pool below stays at its core size and never grows toward its maximum.
        mIoQueue = new FifoPriorityQueue(maxSize, comparator);
        mCpuQueue = new FifoPriorityQueue(maxSize, comparator);
        mBackgroundQueue = new FifoPriorityQueue(maxSize, comparator);
        mLightWeightQueue = new FifoPriorityQueue(maxSize, comparator);
        mIoBackQueue = new FifoPriorityQueue(maxSize, comparator);
        mDiskDispatchQueue = new FifoPriorityQueue(maxSize, comparator);

        //核心线程为NUM_IO_BOUND_THREADS
        mIoBoundExecutor = new ThreadPoolExecutor(
                NUM_IO_BOUND_THREADS,
                NUM_IO_BOUND_THREADS,
                30,
                TimeUnit.SECONDS,
                mIoQueue,
                new MyThreadFactory("image_io_bound_fresco")
                ,new MyRejectHandler());
        //CASE 2 核心线程为NUM_IO_BOUND_THREADS
        mIOBackExecutor = new ThreadPoolExecutor(
                NUM_IO_BOUND_THREADS,
                NUM_IO_BOUND_THREADS,
                30,
                TimeUnit.SECONDS,
                mIoBackQueue,
                new MyThreadFactory("image_io_back_fresco")
                ,new MyRejectHandler());
        //CASE 3    核心线程为numCpuBoundThreads，最大线程数为numCpuBoundThreads
        mDecodeExecutor = new ThreadPoolExecutor(
                numCpuBoundThreads, /* 核心线程为numCpuBoundThreads */
                numCpuBoundThreads,   /* 最大线程数为numCpuBoundThreads */
                30, TimeUnit.SECONDS,  /* 超时时间 */
                mCpuQueue,    /* cpu队列 */
                new MyThreadFactory("image_decode_fresco")
                ,new MyRejectHandler());
        // The background pool shares the clamped CPU maximum with the decode pool but has its own
        // queue.
        mBackgroundExecutor = new ThreadPoolExecutor(
                numCpuBoundThreads,
                numCpuBoundThreads,
                30,
                TimeUnit.SECONDS,
                mBackgroundQueue,
                new MyThreadFactory("background_fresco")
                ,new MyRejectHandler());
        // With core size 0, the executor still starts one worker once a task is queued. That
        // worker exits after 30 idle seconds.
        mLightWeightBackgroundExecutor = new ThreadPoolExecutor(
                0, /* 核心线程为0 */
                NUM_LIGHTWEIGHT_BACKGROUND_THREADS,  /* 最大线程数为1 */
                30, TimeUnit.SECONDS,  /* 超时时间 */
                mLightWeightQueue,
                new MyThreadFactory("light_weight_background_fresco")
                ,new MyRejectHandler());

        // Single worker, created on demand and dropped after 1 idle second.
        mDiskDispatchExecutor = new ThreadPoolExecutor(
                0,
                1,
                1,
                TimeUnit.SECONDS,
                mDiskDispatchQueue,
                new MyThreadFactory("disk_dispatch_fresco")
                ,new MyRejectHandler());
    }

    @Override
    public Executor forLocalStorageRead() {
        return mIoBoundExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        // Reads and writes share one executor, so they compete in one priority queue.
        return mIoBoundExecutor;
    }

    @Override
    public Executor forDecode() {
        return mDecodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return mBackgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return mLightWeightBackgroundExecutor;
    }

    @Override
    public Executor forIOExecutorBack() {
        return mIOBackExecutor;
    }

    @Override
    public Executor forDiskDispatch() {
        return mDiskDispatchExecutor;
    }

    /**
     * 重写rejectExecutor
     */
    public static class MyRejectHandler implements RejectedExecutionHandler {

        /**
         * Hands the rejected task over to the shared single-thread reject executor.
         *
         * @param r the runnable task requested to be executed
         * @param e the executor attempting to execute this task
         */
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {

            //被拒绝的任务放到生成的单例线程池中执行
            sRejectExecutor.execute(r);
        }
    }

    /**
     * 根据runnable中设定的priority判断优先级 大小返回
     */
    private static class PriorityComparator implements Comparator<Runnable> {
        @Override
        public int compare(Runnable o1, Runnable o2) {
            int returnVal = 0;
            // Tasks of equal priority run in the order they were queued.
            int arrival = Long.compare(((QueuedTask) o1).sequence, ((QueuedTask) o2).sequence);
            o1 = ((QueuedTask) o1).task;
            o2 = ((QueuedTask) o2).task;
            // Any task that is not a PriorityTask has no priority over any other, so priority
            // ordering applies only when both tasks implement it.
            if (o1 instanceof PriorityTask && o2 instanceof PriorityTask) {
                PriorityTask p1 = (PriorityTask) o1;
                PriorityTask p2 = (PriorityTask) o2;
                Priority p1Priority = p1.getPriority();
                Priority p2Priority = p2.getPriority();
                // Lower ordinal sorts first and is taken from the queue earlier.
                if (p1Priority.ordinal() < p2Priority.ordinal()) {
                    returnVal = -1;
                } else if (p1Priority.ordinal() == p2Priority.ordinal()) {
                    returnVal = 0;
                } else if (p1Priority.ordinal() > p2Priority.ordinal()) {
                    returnVal = 1;
                }
            }
            return returnVal != 0 ? returnVal : arrival;
        }
    }

    /**
     * Hands each queued task to the heap with its arrival number, which PriorityBlockingQueue does
     * not keep by itself.
     */
    private static class FifoPriorityQueue extends PriorityBlockingQueue<Runnable> {
        private final AtomicLong mSequence = new AtomicLong();

        FifoPriorityQueue(int initialCapacity, Comparator<Runnable> comparator) {
            super(initialCapacity, comparator);
        }

        @Override
        public boolean offer(Runnable task) {
            return super.offer(new QueuedTask(task, mSequence.getAndIncrement()));
        }
    }

    private static class QueuedTask implements Runnable {
        final Runnable task;
        final long sequence;

        QueuedTask(Runnable task, long sequence) {
            this.task = task;
            this.sequence = sequence;
        }

        @Override
        public void run() {
            task.run();
        }
    }

    /**
     * The comparator sees the caller's own object inside its QueuedTask.
     */
    private interface PriorityTask extends Runnable {
        Priority getPriority();
    }

}
