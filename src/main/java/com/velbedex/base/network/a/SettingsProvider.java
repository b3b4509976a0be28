/*
 * Host-controlled switches and user token, read through SettingsHelper with fallbacks when no
 * provider is registered.
 */
package com.velbedex.base.network.a;

/**
 * 外部系统控制业务内部属性
 */
public interface SettingsProvider {

	public boolean isSwitchOn();
	
	public String getUserToken();
	
	public boolean isSyncEnabled();

	public boolean isCacheEnabled();
}
