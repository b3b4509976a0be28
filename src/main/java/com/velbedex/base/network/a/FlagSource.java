package com.velbedex.base.network.a;

/**
 * 获取全局标识
 */
public interface FlagSource {

	/**
	 * 获取全局标识
	 */
	public boolean isEnabled();
}
