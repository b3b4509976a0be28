/*
 * Hands every client that binds the transactor stub held by the IpcClient singleton.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 服务端: 把本进程的通信桩交给绑定方
 */
public class IPCService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return IpcClient.getInstance().getTransactorStub();
	}
}
