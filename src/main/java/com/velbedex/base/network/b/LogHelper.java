/*
 * Static logging front end that forwards to the Logger registered in NetworkContext. Shorter
 * overloads default the throwable to null and the priority flag to false.
 */
package com.velbedex.base.network.b;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.velbedex.base.network.NetworkContext;

public class LogHelper {
	public static void logDebug(String prefix, String msg) {
		logDebug(prefix, msg, null);
	}

	public static void logDebug(String prefix, String msg, Throwable tr) {
		logDebugWithFlag(prefix, msg, tr, false);
	}

	public static void logDebugWithFlag(String prefix, String msg, Throwable tr,
			boolean prior) {
		// The guard tests the Marker getter rather than the Logger. Both return the same
		// registered object, so they are null together.
		if (NetworkContext.getMarker() != null) {
			NetworkContext.getLogger().logDebugWithFlag(prefix, msg, tr, prior);
		}
	}
	
	public static void logError(String prefix, String msg) {
		logError(prefix, msg, null);
	}

	public static void logError(String prefix, String msg, Throwable tr) {
		if (NetworkContext.getLogger() != null) {
			NetworkContext.getLogger().logError(prefix, msg, tr);
		}
	}

	public static void logWarn(String prefix, String msg) {
		logWarn(prefix, msg, null);
	}

	/**
	 * Warnings go through logError, so the Logger cannot tell them apart from errors.
	 */
	public static void logWarn(String prefix, String msg, Throwable tr) {
		if (NetworkContext.getLogger() != null) {
			NetworkContext.getLogger().logError(prefix, msg, tr);
		}
	}
	
	/**
	 * StackTrace转字符串
	 */
	public static String stackTraceToString(Throwable throwable) {
		// A null throwable gives an empty string; otherwise the full printed trace is returned,
		// including causes.
		if (throwable == null) {
			return "";
		} else {
			StringWriter stringWriter = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stringWriter));
			return stringWriter.toString();
		}
	}
}
