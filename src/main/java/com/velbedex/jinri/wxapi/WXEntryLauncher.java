/*
 * Gives callers the WeChat entry activity class without naming it directly.
 */
package com.velbedex.jinri.wxapi;

public class WXEntryLauncher {
	public static Class<?> getEntryActivity() {
		return WXEntryActivity.class;
	}
}
