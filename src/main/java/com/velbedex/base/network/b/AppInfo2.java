/*
 * Reads the app id, version and channel from the registered AppInfoProvider. Each returns an empty
 * string while no provider is registered.
 */
package com.velbedex.base.network.b;

import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.a.AppInfoProvider;

public class AppInfo2 {
	private static String cachedChannel;

	/**
	 * appId
	 */
	public static String getAppId() {
		AppInfoProvider p = NetworkContext.getAppInfoProvider();

		if (p != null) {
			return p.getAppId();
		}

		return "";
	}

	/**
	 * appVersion
	 */
	public static String getAppVersion() {
		AppInfoProvider p = NetworkContext.getAppInfoProvider();

		if (p != null) {
			return p.getAppVersion();
		}

		return "";
	}

	/**
	 * channel
	 */
	public static String getChannel() {
		// The channel is kept in a static field, so after a nonempty answer is stored, later
		// changes from the provider are never seen.
		if (!CodecUtils.isEmpty(cachedChannel)) {
			return cachedChannel;
		}

		AppInfoProvider p = NetworkContext.getAppInfoProvider();

		if (p != null) {
			cachedChannel = p.getChannel();
			return cachedChannel;
		}

		return "";
	}
}
