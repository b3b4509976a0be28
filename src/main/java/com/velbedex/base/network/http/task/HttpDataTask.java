/*
 * Runs one HTTP request on whichever thread executes it and reports the outcome to a
 * RequestCallback. run picks an engine from the request's sort string, executes it and passes the
 * result to processResult. processResult branches into cancellation, success parsing or error
 * mapping. Parsing uses the request's listener when one is set; otherwise the raw text passes
 * through. Every outcome except a force-refresh success is delivered by posting a runnable, either
 * to the main thread or to HttpManager's worker thread, as request.isEnabled() decides.
 */
package com.velbedex.base.network.http.task;

import android.widget.Toast;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.b.CodecUtils;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.base.network.http.engine.DeleteEngine;
import com.velbedex.base.network.http.engine.GetEngine;
import com.velbedex.base.network.http.engine.HttpEngine;
import com.velbedex.base.network.http.engine.PostEngine;
import com.velbedex.base.network.http.engine.PostJsonEngine;
import com.velbedex.base.network.http.engine.PostMultipartEngine;
import com.velbedex.base.network.http.engine.PutEngine;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.HttpResult;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;

public class HttpDataTask implements Runnable {
	private ObjectHttpRequest request;
	private RequestCallback callback;
	private HttpEngine engine;
	private Object parsedResult;

	/**
	 * Shared by every task. In debug mode countLog moves it through 1001 up to 9999, then 0, 1 and
	 * onward.
	 */
	private static int logCounter = 1000;
	private boolean showToast = false;

	public HttpDataTask(ObjectHttpRequest request, RequestCallback callback) {
		this.request = request;
		this.callback = callback;
	}

	/** 请求是否已被取消 */
	public boolean isCancelled() {
		if (request != null) {
			return request.isCancelled();
		} else {
			return false;
		}
	}

	@Override
	public void run() {
		// Any Throwable that escapes here, for example from engine construction, is reported as
		// ERROR_NET_ACCESS with the unstable-network message.
		try {
			if (request != null) {
				// Sort names match without regard to case. A null or unknown sort skips networking
				// and is reported as ERROR_NET_ACCESS through processResult(null).
				String sort = request.getSort();
				engine = null;
				if ("GET".equalsIgnoreCase(sort)) {
					engine = new GetEngine(request);
				} else if ("POST".equalsIgnoreCase(sort)) {
					engine = new PostEngine(request);
				} else if ("PUT".equalsIgnoreCase(sort)) {
					engine = new PutEngine(request);
				} else if ("DELETE".equalsIgnoreCase(sort)) {
					engine = new DeleteEngine(request);
				} else if ("MULTI_POST".equalsIgnoreCase(sort)) {
					engine = new PostMultipartEngine(request);
				} else if ("POST_JSON".equalsIgnoreCase(sort)) {
					engine = new PostJsonEngine(request);
				} else {
					processResult(null);
					return;
				}
				
				HttpResult httpResult = null;
				// An engine exception becomes a null result, so it is reported the same way as an
				// unknown sort.
				try {
					httpResult = engine.execute();
					delay();
				} catch (Exception ex) {
					httpResult = null;
				}
				processResult(httpResult);
			}
		} catch (Throwable e) {
			notifyError(HttpCode.ERROR_NET_ACCESS, "网络不稳定\n请稍后再试");
			LogHelper.logDebug("HttpUrlEngine", "[http] [Run]\n" + LogHelper.stackTraceToString(e));
		}
	}

	/**
	 * Only in debug mode with a positive timestamp, this sleeps that many milliseconds after the
	 * engine returns, which holds back result delivery.
	 */
	private void delay() {
		if (NetworkConfig.debugMode && NetworkConfig.timestamp > 0) {
			try {
				Thread.sleep(NetworkConfig.timestamp);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The order of checks matters. With no callback, nothing is reported. A null result is
	 * reported before cancellation is considered. Cancellation is checked only after the request
	 * has finished, so a cancelled request that got a result receives onCancelled instead of
	 * onSuccess.
	 */
	protected void processResult(HttpResult result) {
		if (hasNoCallback()) {
			return;
		}
		if (result == null) {
			notifyError(HttpCode.ERROR_NET_ACCESS, "网络不稳定\n请稍后再试");
			LogHelper.logDebug("HttpUrlEngine",
					"[HttpDataTask] [processResult] ERROR: processResult result is null;\nurl = "
							+ request.getUrl());
			return;
		}
		if (isCancelled()) {
			notifyCancelled();
			return;
		}
		// getData never returns null, so every STATUS_OK result goes to parsing, even one with an
		// empty body.
		if (result.getCode() == HttpCode.STATUS_OK && result.getData() != null) {
			parseJson(result);
		} else {
			processStateError(result);
		}
	}

	private boolean hasNoCallback() {
		return callback == null;
	}

	/**
	 * Stores the parsed value in parsedResult. With forceRefresh, onSuccess runs directly on the
	 * current thread and any RuntimeException is only logged; otherwise the call is posted. A
	 * posted runnable reads parsedResult when it runs, not when it is posted. Exceptions from the
	 * listener propagate to parseJson.
	 */
	protected void parseResponse(String json) throws Exception {
		if (CodecUtils.isEmpty(json)) {
			throw new Exception(" after json parse get null, but this didn't indicate parse err");
		}
		if (request.getListener() != null) {
			parsedResult = request.getListener().parse(json);
		} else {
			parsedResult = json;
		}
		if (request.isForceRefresh()) {
			if (callback != null) {
				try {
					callback.onSuccess(request, parsedResult);
				} catch (RuntimeException ex) {
					LogHelper.logDebug("HttpUrlEngine", "[HttpDataTask] [onSuccess]\n" + LogHelper.stackTraceToString(ex));
				}
			}
		} else {
			Runnable successTask = new Runnable(){
				@Override
				public void run() {
					if (callback != null) {
						callback.onSuccess(request, parsedResult);
					}
				}
			};
			if(request.isEnabled()){		//[根据配置，切换工作(httpDataThread)线程]
				HttpManager.getInstance().postMain(successTask);	//[回调到主线程]
			} else {
				HttpManager.getInstance().postWorker(successTask);	//[在工作线程(httpDataThread)中执行任务]
			}
		}
	}
	
	/**
	 * callback is checked inside the posted runnable, so with no callback the post still happens
	 * but does nothing. request must be non-null because isEnabled is called on it.
	 */
	protected void notifyError(final HttpCode code, final String message) {
		Runnable errorTask = new Runnable(){
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(request, code, message);
				}
			}
		};
		if(request.isEnabled()){		//[根据配置，切换工作(httpDataThread)线程]
			HttpManager.getInstance().postMain(errorTask);	//[回调到主线程]
		} else {
			HttpManager.getInstance().postWorker(errorTask);	//[回调到工作(httpDataThread)线程]
		}
	};
	
	protected void notifyCancelled() {
		Runnable cancelTask = new Runnable(){
			@Override
			public void run() {
				if (callback != null) {
					callback.onCancelled(request);
				}
			}
		};
		if(request.isEnabled()){		//[根据配置，切换工作(httpDataThread)线程]
			HttpManager.getInstance().postMain(cancelTask);	//[回调到主线程]
		} else {
			HttpManager.getInstance().postWorker(cancelTask);	//[回调到工作(httpDataThread)线程]
		}
	}

	/**
	 * Any exception from decoding or parsing, including the one parseResponse throws when
	 * CodecUtils.isEmpty judges the trimmed text empty, is logged and reported as ERROR_NET_ACCESS
	 * with a parse-failure message. In debug mode a Toast also shows the URL without its query, so
	 * path?id=1 becomes path.
	 */
	private void parseJson(HttpResult result) {
		try {
			final String json = result.getText().trim();
			countLog(json);
			parseResponse(json);
		} catch (final Exception ex) {
			if (NetworkConfig.debugMode) {
				ex.printStackTrace();
				if (NetworkConfig.debugMode || showToast) {
					NetworkContext.post(new Runnable() {	//[用于显示下面的Toast]
						@Override
						public void run() {
							String api = "";
							if (request != null) {
								api = request.getUrl();
							}
							if (api != null && api.contains("?")) {
								api = api.substring(0, api.indexOf("?"));
							}
							Toast.makeText(NetworkContext.getContext(),
									"Json解析失败: api=" + api, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			LogHelper.logDebug("HttpUrlEngine","[http] JsonParse Error.[ERROR]\n[JsonErrStart========================================================]\n"
					+ request.getUrl()
					+ "\n --get--> \n[size="+result.getText().length()+"  json="+result.getText()+"]\n\n"
					+ ex.toString()
					+ "\n[========================================================JsonErrEnd]", ex);
			notifyError(HttpCode.ERROR_NET_ACCESS, "数据解析失败\n请检查当前网络状态");
		}
	}
	
	/**
	 * Maps the result code to a user message, defaulting to the unstable-network text. STATUS_OK
	 * is rewritten to ERROR_NET_ACCESS and falls through to take the no-connection message, and
	 * the callback receives the possibly rewritten code.
	 */
	private void processStateError(HttpResult result) {
		String errorMsg = "网络不稳定\n请稍后再试";
		switch (result.getCode()) {
		case ERROR_NO_REGISTER:
			errorMsg = "用户验证失败\n请重新登录";
			break;
		case STATUS_OK:
			result.setCode(HttpCode.ERROR_NET_ACCESS);
			// 继续使用下一个case的提示
		case ERROR_NO_CONNECT:
			errorMsg = "无法连接到网络\n请稍后再试";
			break;
		case ERROR_SERVICE_ACCESS:
			errorMsg = "服务器繁忙\n请稍后再试";
			break;
		case ERROR_NET_TIMEOUT:
		case ERROR_UNKNOWN_HOST:
			errorMsg = "连接超时\n请稍后再试";
			break;
		case ERROR_NET_ACCESS:
			errorMsg = "网络不稳定\n请稍后再试";
			break;
		default:
			break;
		}
		notifyError(result.getCode(), errorMsg);
		LogHelper.logDebug("HttpUrlEngine",
				"[HttpDataTask] [processStateError] ERROR: " + "resultCode:"
						+ result.getCode() + " \nErrorMessage:" + errorMsg
						+ "\nurl = " + request.getUrl());
	}

	private void countLog(String json) {
		if (NetworkConfig.debugMode) {
			logCounter++;
			if (logCounter >= 10000) {
				logCounter = 0;
			}
			String counterTag = " [" + logCounter + "] ";
		}
	}
}
