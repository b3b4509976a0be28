/*
 * Pairs each error kind with fixed user-facing text; NONE_NET and DEFAULT carry identical
 * messages.
 */
package com.velbedex.base.network.http.model;

public enum NetErrorMessage {
	SERVER_ERROR_AND_RETRY("服务器出错，请稍后再试"),
	NONE_NET("无法连接到网络，请检查网络设置"),
	DEFAULT("无法连接到网络，请检查网络设置");
	
	private String msg;
	NetErrorMessage(String msg){
		this.msg = msg;
	}
	
	public String getErrorMsg(){
		return this.msg;
	}
}
