/*
 * Shared dispatcher that wraps each request in an HttpDataTask and submits it to
 * ExecutorDispatcher with a priority chosen from the request URL. It also exposes two Handlers,
 * one for the main thread and one for a dedicated background looper thread, so that tasks can
 * deliver their callbacks on either. The first getInstance call creates the instance and starts
 * that background thread.
 */
package com.velbedex.base.network.http.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.b.UrlFilterHelper;
import com.velbedex.base.network.http.request.BaseHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;

/** 接受request, 生成HttpDataTask并按优先级分发执行 */
public class HttpManager {
	private static volatile HttpManager instance;
	private Handler workerHandler;		//工作(httpDataThread)线程
	private Handler mainHandler;

	public static HttpManager getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new HttpManager();
				}
			}
		}
		return instance;
	}

	private HttpManager() {
		// getLooper yields a looper only after the thread has started, so start must come first.
		HandlerThread httpDataThread = new HandlerThread("httpDataProcess");
		httpDataThread.start();
		workerHandler = new LooperHandler(httpDataThread.getLooper());
		mainHandler = new LooperHandler(Looper.getMainLooper());
	}
	
	private static class LooperHandler extends Handler {
		LooperHandler(Looper l) {
			super(l);
		}
	}

	/**
	 * A null request is ignored. The cast in the addTimestamp call requires the request to be a
	 * BaseHttpRequest; any other type throws ClassCastException before submission.
	 */
	public void execute(final ObjectHttpRequest request, final RequestCallback callback) {
		if (request != null) {
			HttpDataTask task = new HttpDataTask(request, callback);
			RequestType type = classifyRequest(request);
			int priority;
			switch (type) {
			case IMPORTANT:
				priority = 12;
				break;
			case DNS:
				priority = 13;
				break;
			case PRELOAD:
				priority = 14;
				break;
			default:
				priority = 15;
			}
			addTimestamp((BaseHttpRequest) request);
			ExecutorDispatcher.getInstance().executeOnOtherPool(task, priority);
		}
	}

	/**
	 * Records the enqueue time in milliseconds as a URL parameter whenever the request has a
	 * parameter collection.
	 */
	private void addTimestamp(BaseHttpRequest request) {
		if (request != null && request.getUrlParams() != null) {
			request.getUrlParams().put("enqueTimestamp", "" + System.currentTimeMillis());
		}
	}
	
	/**
	 * 在工作线程(httpDataThread)中执行任务
	 */
	public void postWorker(Runnable task) {
		if (workerHandler != null) {
			workerHandler.post(task);
		}
	}
	
	/**
	 * 在主线程中执行任务
	 */
	public void postMain(final Runnable task) {
		mainHandler.post(task);
	}

	private enum RequestType{
		GENERAL,
		IMPORTANT,
		DNS,
		PRELOAD,
	}
	
	/**
	 * The checks run in order and the first match decides. A URL starting with
	 * NetworkConfig.baseUrl is DNS even if the filters would also match it, and a URL both allowed
	 * and blocked is PRELOAD. A null or empty URL stays GENERAL.
	 */
	private RequestType classifyRequest(ObjectHttpRequest request) {
		RequestType result = RequestType.GENERAL;
		String url = request.getUrl();
		if (url != null && !"".equals(url)) {
			if (url.startsWith(NetworkConfig.baseUrl)) {
				result = RequestType.DNS;
			} else if (UrlFilterHelper.isAllowed(url)){
				result = RequestType.PRELOAD;	
			} else if (UrlFilterHelper.isBlocked(url)) {
				result = RequestType.IMPORTANT;	
			} 
		}
		return result;
	}
}
