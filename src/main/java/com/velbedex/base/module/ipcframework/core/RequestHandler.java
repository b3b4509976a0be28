/*
 * Answers requests for the method name it is registered under, ahead of services.
 */
package com.velbedex.base.module.ipcframework.core;

/**
 * 按方法名注册的请求处理器
 */
public interface RequestHandler {

	IPCData handle(IPCData request);
}
