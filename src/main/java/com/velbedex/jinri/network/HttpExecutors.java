/*
 * Gives the network layer its executors through ExecutorProvider. getExecutor picks one of the
 * shared ThreadPoolManager pools, while getScheduledExecutor returns one of four pools this object
 * builds lazily, each at most once, by double-checked locking on this instance with volatile
 * fields so other threads see the finished pool. Every local pool has a 128-slot bounded queue, a
 * two-minute idle timeout that covers core threads too, a named thread factory and a
 * RejectToPoolPolicy for overflow.
 */
package com.velbedex.jinri.network;

import com.velbedex.base.network.a.ExecutorProvider;
import com.velbedex.jinri.thread.NamedThreadFactory;
import com.velbedex.jinri.thread.ThreadPoolManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpExecutors implements ExecutorProvider {

    private volatile ThreadPoolExecutor importPool;
    private volatile ThreadPoolExecutor preloadPool;
    private volatile ThreadPoolExecutor generalPool;
    private volatile ThreadPoolExecutor dnsPool;

    /**
     * get thread task executor
     *
     * @param poolID pool id of the shared {@link ThreadPoolManager}
     */
    @Override
    public Executor getExecutor(int poolID) {
        ThreadPoolExecutor executor;
        // Id 2 maps to shared pool 2; id 3 and every other id map to shared pool 3.
        switch (poolID) {
            case 2:
                executor = ThreadPoolManager.getInstance().getExecutor(2);
                break;
            case 3:
                executor = ThreadPoolManager.getInstance().getExecutor(3);
                break;
            default:
                executor = ThreadPoolManager.getInstance().getExecutor(3);
                break;
        }

        return executor;
    }

    /**
     * get thread task executor
     *
     * @param poolID request priority
     */
    @Override
    public Executor getScheduledExecutor(int poolID) {
        ThreadPoolExecutor executor;

        // Ids map to local pools: 12 to importPool, 13 to generalPool (built by initDnsPool,
        // threads named http_dns), 14 to preloadPool, and 15 or any other id to dnsPool (built by
        // initGeneralPool, threads named http_general).
        switch (poolID) {
            case 12:
                initImportPool();
                executor = importPool;
                break;
            case 13:
                initDnsPool();
                executor = generalPool;
                break;
            case 14:
                initPreloadPool();
                executor = preloadPool;
                break;
            case 15:
                // use general pool
                initGeneralPool();
                executor = dnsPool;
                break;
            default:
                initGeneralPool();
                executor = dnsPool;
                break;
        }

        return executor;
    }

    private void initImportPool() {
        if (importPool == null) {
            // The outer null check skips locking once the pool exists; the inner one stops two
            // racing callers from each building a pool.
            synchronized (this) {
                if (importPool == null) {
                    // With core and maximum both cpuCount, tasks beyond the running threads wait
                    // here; e.g. on 4 cores, 4 running plus 128 queued means the 133rd task goes
                    // to RejectToPoolPolicy.
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(128);
                    importPool = new ThreadPoolExecutor(ThreadPoolManager.cpuCount, ThreadPoolManager.cpuCount, 2L, TimeUnit.MINUTES, queue,
                            new NamedThreadFactory("http_import"), new ThreadPoolManager.RejectToPoolPolicy("http_import"));
                    // Lets even core threads exit after two idle minutes, so an unused pool holds
                    // no threads.
                    importPool.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    private void initPreloadPool() {
        if (preloadPool == null) {
            synchronized (this) {
                if (preloadPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(128);
                    preloadPool = new ThreadPoolExecutor(ThreadPoolManager.cpuCount, ThreadPoolManager.cpuCount, 2L, TimeUnit.MINUTES, queue,
                            new NamedThreadFactory("http_preload"), new ThreadPoolManager.RejectToPoolPolicy("http_preload"));
                    preloadPool.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    private void initGeneralPool() {
        if (dnsPool == null) {
            synchronized (this) {
                if (dnsPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(128);
                    dnsPool = new ThreadPoolExecutor(ThreadPoolManager.cpuCount, ThreadPoolManager.cpuCount, 2L, TimeUnit.MINUTES, queue,
                            new NamedThreadFactory("http_general"), new ThreadPoolManager.RejectToPoolPolicy("http_general"));
                    dnsPool.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    private void initDnsPool() {
        if (generalPool == null) {
            synchronized (this) {
                if (generalPool == null) {
                    ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(128);
                    // One core thread and up to cpuCount: a ThreadPoolExecutor adds threads past
                    // core only when its queue is full, so extra threads start only after 128
                    // tasks are waiting.
                    generalPool = new ThreadPoolExecutor(1, ThreadPoolManager.cpuCount, 2L, TimeUnit.MINUTES, queue,
                            new NamedThreadFactory("http_dns"), new ThreadPoolManager.RejectToPoolPolicy("http_dns"));
                    generalPool.allowCoreThreadTimeOut(true);
                }
            }
        }
    }

}
