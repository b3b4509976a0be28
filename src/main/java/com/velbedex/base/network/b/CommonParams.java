/*
 * Fetches extra request parameters and headers from the registered ParamsProvider. Both return
 * null, not an empty map, when no provider is registered, so callers must check for null.
 */
package com.velbedex.base.network.b;

import java.util.Map;

import com.velbedex.base.network.NetworkContext;

/**
 * 参数和Header补全
 */
public class CommonParams {

	/**
	 * 请求参数补全
	 * 
	 * @return 请求参数
	 */
	public static Map<String, String> getParams() {
		if (NetworkContext.getParamsProvider() != null)
			return NetworkContext.getParamsProvider().getParams();
		else
			return null;
	}

	/**
	 * 请求头部补全
	 * 
	 * @return 请求头部参数
	 */
	public static Map<String, String> getHeaders() {
		if (NetworkContext.getParamsProvider() != null) {
			return NetworkContext.getParamsProvider().getHeaders();
		} else
			return null;
	}

}
