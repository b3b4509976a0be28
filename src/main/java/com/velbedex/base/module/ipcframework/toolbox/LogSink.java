/*
 * Receives tagged log messages at debug, info and error level.
 */
package com.velbedex.base.module.ipcframework.toolbox;

public interface LogSink {

	void debug(String tag, String msg);

	void info(String tag, String msg);

	void error(String tag, String msg);
}
