package com.velbedex.base.network.a;

/**
 * class: 获取需屏蔽的域名
 */
public interface HostFilter {

	/**
	 * 域名是否可用
	 */
	public boolean isAllowed(String url);

	/**
	 * 域名是否被屏蔽
	 */
	public boolean isBlocked(String url);
}
