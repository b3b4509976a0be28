package com.velbedex.base.network.a;

import java.util.Map;

/**
 * 参数和Header补全
 */
public interface ParamsProvider {

	/**
	 * 请求参数补全
	 * 
	 * @return 请求参数
	 */
	public Map<String, String> getParams();

	/**
	 * 请求header补全
	 */
	public Map<String, String> getHeaders();

}
