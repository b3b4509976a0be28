package com.velbedex.base.network.a;

/**
 * class: 网络连接状态监测
 */
public interface ConnectionChecker {

	/**
	 * 判断网络连接状态
	 */
	public boolean isConnected();
}
