/*
 * Reads host settings through the registered SettingsProvider and saves SharedPreferences edits in
 * a version-aware way. With no provider registered, the switches read false and the token reads as
 * an empty string.
 */
package com.velbedex.base.network.b;

import android.content.SharedPreferences;
import android.os.Build;

import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.a.SettingsProvider;

/**
 * 控制业务内部属性
 */
public class SettingsHelper {
	
	public static void applyEdit(SharedPreferences.Editor e) {
		// Editor.apply does not exist below API level 9, so commit writes synchronously there.
		// Newer levels use apply, which writes to disk asynchronously.
		if (Build.VERSION.SDK_INT < 9) {
			e.commit();
		} else {
			e.apply();
		}
	}

	public static boolean isSyncEnabled() {
		SettingsProvider p = NetworkContext.getSettingsProvider();
		return (p != null) ? p.isSyncEnabled() : false;
	}

	public static String getUserToken() {
		SettingsProvider p = NetworkContext.getSettingsProvider();
		return (p != null) ? p.getUserToken() : "";
	}
	
	public static boolean isCacheEnabled() {
		SettingsProvider p = NetworkContext.getSettingsProvider();
		return (p != null) ? p.isCacheEnabled() : false;
	}

	public static boolean isSwitchOn() {
		SettingsProvider p = NetworkContext.getSettingsProvider();
		return (p != null) ? p.isSwitchOn() : false;
	}
}
