/*
 * Connects the two ends of the framework. Outgoing requests made with call() go through route,
 * which answers from a per-key response cache or serializes the arguments and hands the request to
 * the current interceptor. Incoming requests go through dispatch, which tries a handler registered
 * for the method name, then reflects over the added services for a public method whose name, arity
 * and argument types fit. reset drops the cache and the peer when the connection ends.
 */
package com.velbedex.base.module.ipcframework.core;

import com.velbedex.base.module.ipcframework.serializer.DefaultSerializer;
import com.velbedex.base.module.ipcframework.toolbox.IpcLogger;
import com.velbedex.base.module.ipcframework.toolbox.TransactorAware;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 路由: 本进程发出的请求交给拦截器(对端), 对端的请求分发给处理器或服务对象
 */
public class IpcRouter {
	private static final String TAG = "IpcRouter";
	private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();
	private final List<Object> services = new CopyOnWriteArrayList<>();
	private final Map<String, IPCData> cache = new ConcurrentHashMap<>();
	private volatile DefaultSerializer serializer;
	private volatile IpcInterceptor interceptor;

	public void setSerializer(DefaultSerializer serializer) {
		this.serializer = serializer;
	}

	public void setTransactor(IpcInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	public IpcInterceptor getInterceptor() {
		return interceptor;
	}

	/**
	 * A later registration for the same name replaces the earlier handler; ConcurrentHashMap
	 * rejects a null name or handler.
	 */
	public void register(String method, RequestHandler handler) {
		handlers.put(method, handler);
	}

	public void addService(Object service) {
		if (service != null && !services.contains(service)) {
			services.add(service);
		}
	}

	//对端断开: 丢弃对端与缓存的结果
	public void reset() {
		cache.clear();
		if (interceptor instanceof TransactorAware) {
			((TransactorAware) interceptor).setTransactor(null);
		}
	}

	public IPCData call(String method, String key) {
		IPCData request = new IPCData(method, key);
		request.router = this;
		return request;
	}

	public IPCData route(IPCData request) {
		String key = request.getCacheKey();
		boolean cacheable = key != null && key.length() > 0;
		// A hit returns the stored response object itself, shared by every caller using that key.
		IPCData response = cacheable ? cache.get(key) : null;
		if (response != null) {
			return response;
		}
		DefaultSerializer s = serializer;
		if (s != null) {
			// Serializes in place: entries of the caller's argument array are replaced by their
			// serialized forms.
			s.serialize(request.getData());
		}
		IpcInterceptor i = interceptor;
		response = i == null ? null : i.intercept(request);
		// Null responses, including one-way calls through TransactorImpl, are not cached, so the
		// next call with that key goes to the peer again.
		if (response != null && cacheable) {
			cache.put(key, response);
		}
		return response;
	}

	public IPCData dispatch(IPCData request) {
		if (request == null) {
			return null;
		}
		RequestHandler handler = handlers.get(request.getMethod());
		if (handler != null) {
			return handler.handle(request);
		}
		Object[] data = request.getData() == null ? new Object[0] : request.getData();
		for (Object service : services) {
			for (Method method : service.getClass().getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				if (!method.getName().equals(request.getMethod()) || types.length != data.length) {
					continue;
				}
				Object[] args = new Object[data.length];
				// The first argument that cannot be converted, e.g. null for an int parameter,
				// sets args to null and the search moves on to the next method.
				for (int n = 0; n < data.length && args != null; n++) {
					args[n] = DefaultSerializer.deserialize(data[n], types[n]);
					if (args[n] == DefaultSerializer.MISMATCH) {
						args = null;
					}
				}
				if (args == null) {
					continue;
				}
				try {
					method.setAccessible(true);
					Object result = method.invoke(service, args);
					DefaultSerializer s = serializer;
					// The arguments are dropped so the reply carries only the result.
					return request.removeData().setResult(s == null ? result : s.serialize(result));
				} catch (Exception ex) {
					IpcLogger.error(TAG, "[dispatch] method=%s %s", request.getMethod(), ex.toString());
					// An invocation failure ends the search; later methods and services are not
					// tried.
					return null;
				}
			}
		}
		IpcLogger.error(TAG, "[dispatch] no receiver for method=%s", request.getMethod());
		return null;
	}
}
