/*
 * Logging sink the host implements; LogHelper forwards debug, flagged debug, error and warning
 * messages here.
 */
package com.velbedex.base.network.a;

public interface Logger {
    public void logDebug(String tag, String msg, Throwable tr);

	public void logDebugWithFlag(String tag, String msg, Throwable tr,
			boolean prior);
	
	public void logError(String tag, String msg, Throwable tr);
}
