/*
 * Enumerates request outcomes, each carrying a fixed int from 1 to 10 that getNativeInt returns;
 * these are the enum's own numbers, not HTTP status codes.
 */
package com.velbedex.base.network.http.model;

public enum HttpCode {
	STATUS_OK(1),
	ERROR_NO_CONNECT(2), // 无法连接到服务器
	ERROR_NO_REGISTER(3),// 未注册 (需要重新登录)
	ERROR_NET_ACCESS(4),// 其他网络错误
	ERROR_NET_TIMEOUT(5),// 网络超时
	USER_CANCELLED(6),
	SYSTEM_CANCELLED(7),  
	ERROR_SERVICE_ACCESS(8),
	ERROR_UNKNOWN_HOST(9),   // UnknownHostException
	ERROR_NOT_FOUND(10); //不存在404
	
	final int nativeInt;
	HttpCode(int nativeInt){
		this.nativeInt = nativeInt;
	}
	
	public int getNativeInt(){
		return this.nativeInt;
	}
}
