package com.velbedex.base.module.ipcframework.toolbox;

import android.util.Log;

import java.util.Locale;

public class IpcLogger {
	private static String TAG = "IPC";
	private static LogSink logger = null;
	/**
	 * 是否打开debug log
	 * released apk建议改为false
	 */
	public static boolean debugEnabled = true;
	/**
	 * 是否打开info log
	 * released apk建议改为false
	 */
	public static boolean infoEnabled = true;
	/**
	 * 是否打开error log
	 * released apk建议改为false
	 */
	public static boolean errorEnabled = true;

	/**
	 * 输出debug log
	 * @param tag 类名
	 * @param format 格式化字串
	 * @param args 格式化参数
	 */
	public static void debug(String tag, String format, Object... args) {
		// Output goes only to the sink, so every level is silent while it is null.
		if (debugEnabled && logger != null) {
			try {
				logger.debug(prefix(tag), format(format, args));
			} catch (Exception ex) {
				// Failures in the sink or a bad format are written to the platform log, tagged
				// with the level letter.
				Log.e(TAG, "[d]" + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 输出info log
	 * @param tag 类名
	 * @param format 格式化字串
	 * @param args 格式化参数
	 */
	public static void info(String tag, String format, Object... args) {
		if (infoEnabled && logger != null) {
			try {
				logger.info(prefix(tag), format(format, args));
			} catch (Exception ex) {
				Log.e(TAG, "[i]" + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 输出error log
	 * @param tag 类名
	 * @param format 格式化字串
	 * @param args 格式化参数
	 */
	public static void error(String tag, String format, Object... args) {
		if (errorEnabled && logger != null) {
			try {
				logger.error(prefix(tag), format(format, args));
			} catch (Exception ex) {
				Log.e(TAG, "[e]" + ex.toString());
				ex.printStackTrace();
			}
		}
	}

	private static String prefix(String className) {
		// Example: tag "IpcClient" becomes "IPC#IpcClient".
		StringBuilder builder = new StringBuilder();
		builder.append(TAG).append("#").append(className);
		return builder.toString();
	}

	private static String format(String format, Object... args) {
		if (format == null) {
			format = "";
		} else if (args != null) {
			// Locale.US keeps number formatting the same on every device.
			format = String.format(Locale.US, format, args);
		}
		return format;
	}
}
