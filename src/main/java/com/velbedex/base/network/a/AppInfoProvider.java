package com.velbedex.base.network.a;

/**
 * 获取appId, channel 和 appVersion
 */
public interface AppInfoProvider {

	/**
	 * AppInfo2 returns empty strings for these when no provider is registered.
	 */
	public String getAppId();

	public String getAppVersion();

	public String getChannel();
}
