/*
 * Lazily created process-wide holder for two image-fetch resources. The first is a JobQueue named
 * "imageRemote" with one core thread, up to THREAD_COUNT threads, one retry and a 120-second
 * keep-alive. The second is a separate fixed pool of two named threads. Both are built once in the
 * private constructor and returned as they are by the getters.
 */
package com.velbedex.jinri.job.fetch;

import com.velbedex.jinri.job.jobqueue.JobQueue;
import com.velbedex.jinri.job.jobqueue.config.JobConfig;
import com.velbedex.jinri.thread.NamedThreadFactory;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FetchExecutors {
  /**
   * 4 on devices DisplayUtils reports as high-end, otherwise 2; used here as the queue's maximum
   * thread count.
   */
  public static final int THREAD_COUNT = DisplayUtils.isHighEndDevice() ? 4 : 2;
  private volatile static FetchExecutors instance = null;
  private final JobQueue jobManager;
  private final Executor executor;

  public static FetchExecutors getInstance() {
    // Double-checked locking; the volatile field makes the fully built instance visible to threads
    // that skip the lock.
    if (instance == null) {
      synchronized (FetchExecutors.class) {
        if (instance == null) {
          instance = new FetchExecutors();
        }
      }
    }

    return instance;
  }

  private FetchExecutors() {
    final JobConfig config = new JobConfig.Builder()
        .setThreadCount(1)
        .setMaxThreads(THREAD_COUNT)
        .setRetryLimit(1)
        .setKeepAliveSeconds(120)
        .setName("imageRemote")
        .build();
    jobManager = new JobQueue(config);
    executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("imagejob_manager_supplier"));
  }

  public JobQueue getJobManager() {
    return jobManager;
  }

  public Executor getExecutor() {
    return executor;
  }
}
