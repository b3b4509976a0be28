/*
 * Takes an outgoing request from IpcRouter.route and returns the peer's response.
 */
package com.velbedex.base.module.ipcframework.core;

/**
 * 拦截发往对端的请求并返回对端的应答
 */
public interface IpcInterceptor {

	IPCData intercept(IPCData request);
}
