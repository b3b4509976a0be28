/*
 * Static entry points that forward to ThreadPoolManager's shared instance, plus request submission
 * through TaskSubmitter. execute starts a fresh thread outside any pool on each call. executeTask
 * and getExecutor use the pools selected by the type codes mapped in
 * ThreadPoolManager.getExecutor.
 */
package com.velbedex.jinri.thread;

import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.base.network.http.task.TaskSubmitter;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Thread Helper
 */
public class ThreadHelper {



	public static void sendRequest(ObjectHttpRequest request, RequestCallback callback) {
		TaskSubmitter.submitRequest(request, callback);
	}

	public static void execute(Runnable runnable, String name) {
		ThreadPoolManager.getInstance().startThread(runnable,name);
	}

	public static Thread newThread(Runnable runnable, String name) {
		return ThreadPoolManager.getInstance().createThread(runnable,name);
	}

	/**
	 * Accepts only TimedRunnable, so in a NamedThreadPool the task is renamed and, in debug mode,
	 * timed.
	 */
	public static void executeTask(TimedRunnable runnable, int type) {
		ThreadPoolManager.getInstance().executeTask(runnable,type);
	}

	public static  ThreadPoolExecutor getExecutor(int type) {
		return ThreadPoolManager.getInstance().getExecutor(type);
	}



	
}
