/*
 * A ThreadPoolExecutor that renames each worker after the TimedTask it runs and, when
 * DisplayUtils.isDebugEnabled() is true, measures that task's queue wait and run time. execute
 * stamps the enqueue time, and beforeExecute saves the thread's name and stamps the start time.
 * afterExecute restores the name and hands slow or backlogged timings to the logging pool (type
 * 4), which appends them to a per-pool file. Tasks given through submit are wrapped in a
 * FutureTask by the library, so they are not TimedTask instances and get no renaming or timing.
 */
package com.velbedex.jinri.thread;

import android.text.TextUtils;

import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.StorageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NamedThreadPool extends ThreadPoolExecutor {
    private String poolName;
	private String logDir;
	private BlockingQueue workQueue;
	/**
	 * Built on first use and cached; it is synchronized on this pool so the path is set once.
	 * Example: pool "heavy_operation" gives the cache path plus "threadPoolInfo/heavy_operation",
	 * and a null or empty name gives "threadPoolInfo/taskRunningInfo".
	 */
	private synchronized String getLogDir(){
		if(TextUtils.isEmpty(logDir)){
			logDir = StorageUtils.getCachePath()+"threadPoolInfo/";
			if (!TextUtils.isEmpty(poolName)) {
				logDir = logDir+poolName;
			}else{
				logDir = logDir + "taskRunningInfo";
			}
		}
		return logDir;
	}
	public NamedThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
						   BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, String poolName) {
		// Sizes are clamped before they reach the superclass: a core size above 3 becomes 1 and a
		// maximum above 5 becomes 2. Example: core 2 with max 4 passes unchanged, while a maximum
		// of 8 becomes 2.
		super(corePoolSize > 3 ? 1 : corePoolSize, maximumPoolSize > 5 ? 2 : maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
				handler);
		this.workQueue = workQueue;
		this.poolName = poolName;
	}

	/**
	 * Holds each worker's own name between beforeExecute and afterExecute. ThreadLocal gives every
	 * worker its own slot, so one static field serves all pools.
	 */
	private static ThreadLocal<String> threadNameHolder = new ThreadLocal<String>();

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);
		// The name is saved before renaming so that afterExecute can restore the factory name.
		threadNameHolder.set(t.getName());
		if (r instanceof TimedTask) {
			TimedTask timedTask = (TimedTask) r;
			t.setName(timedTask.getTaskName());
			if (DisplayUtils.isDebugEnabled()) {
				timedTask.setStartTime(System.currentTimeMillis());
			}

		}
	}


	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// The name is restored after every task, so the next non-timed task on this worker runs
		// under the factory name.
		Thread.currentThread().setName(threadNameHolder.get());
		if (DisplayUtils.isDebugEnabled() && r instanceof TimedTask) {
			TimedTask timedTask = (TimedTask) r;
			if (t != null) {
				// In debug mode, a failure in a timed task is rethrown wrapped with the task name.
				// It propagates out of the worker, and the executor replaces that worker.
				throw new RuntimeException("task:"+timedTask.getTaskName()+" happend crash", t);
			}
			if (this.workQueue !=null && timedTask.getTaskName() != null) {
				long finishTime = System.currentTimeMillis();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				final long waitTime = timedTask.getStartTime() - timedTask.getEnqueueTime();
				final long runningTime = finishTime - timedTask.getStartTime();
				// Logs only when more than 3 tasks are queued or either time exceeds 50 ms.
				// Example: a 20 ms wait with an 80 ms run is logged, while a 10 ms wait with a 30
				// ms run and 2 queued tasks is not.
				if (workQueue.size()>3
						|| waitTime >50 || runningTime>50) {
					// One comma-separated record: time, the worker's own name, task name, queue
					// size, wait in ms, run time in ms.
					final String logLine = sdf.format(new Date())+","+threadNameHolder.get()+","+timedTask.getTaskName()+","+workQueue.size()+","+waitTime+","+runningTime+"\n";
					final String info = "-------------------------------------------------\n" +
							"current time = " + sdf.format(new Date()) + "\n" +
							"thread name  = " + threadNameHolder.get() + "\n" +
							"task name    = " + timedTask.getTaskName() + "\n" +
							"wait time    = " + waitTime + "ms\n" +
							"runningTime  = " + runningTime + "ms\n" +
							"queueSize    = " + workQueue.size() + "\n" +
							"-------------------------------------------------";
					// 4 is the logging pool
					ThreadHelper.getExecutor(4).execute(new Runnable() {
						@Override
						public void run() {
							// The append runs on the logging pool, so file I/O stays off this
							// worker.
							FileUtils.appendToFile(getLogDir(),logLine,true);
						}
					});
				}

			}
		}
	}

	@Override
	public void execute(Runnable command) {
		if (DisplayUtils.isDebugEnabled() && command instanceof TimedTask) {
			TimedTask timedTask = (TimedTask) command;
			// Stamped before super.execute, so the measured wait includes the time spent in the
			// queue.
			timedTask.setEnqueueTime(System.currentTimeMillis());
		}
		super.execute(command);
	}
}
