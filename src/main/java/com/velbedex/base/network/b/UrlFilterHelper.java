/*
 * Asks the registered HostFilter whether a URL is allowed or blocked. With none registered, both
 * return false, so a URL counts as neither allowed nor blocked.
 */
package com.velbedex.base.network.b;

import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.a.HostFilter;

/**
 * Class: 网络过滤处理类
 */
public class UrlFilterHelper {

	public static boolean isAllowed(String url) {
		HostFilter p = NetworkContext.getHostFilter();
		return (p != null) ? p.isAllowed(url) : false;
	}

	public static boolean isBlocked(String url) {
		HostFilter p = NetworkContext.getHostFilter();
		return (p != null) ? p.isBlocked(url) : false;
	}
}
