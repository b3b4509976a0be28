/*
 * Sends IpcRouter's outgoing requests to the peer Transactor it was last given. With no transactor
 * it logs and returns null; one-way requests go through send and also return null; others return
 * the peer's call result. Exceptions are logged and give null, with the marshalled request size
 * added when the transaction was too large.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import com.velbedex.base.module.ipcframework.core.IPCData;
import com.velbedex.base.module.ipcframework.core.IpcInterceptor;

/**
 * 经由对端Transactor发送请求
 */
public class TransactorImpl implements IpcInterceptor, TransactorAware {
	private static final String TAG = "TransactorImpl";
	private final Marshaller marshaller;
	private final ParcelFactory parcelFactory;
	private volatile Transactor transactor;

	public TransactorImpl(Marshaller marshaller, ParcelFactory parcelFactory) {
		this.marshaller = marshaller;
		this.parcelFactory = parcelFactory;
	}

	@Override
	public void setTransactor(Transactor transactor) {
		this.transactor = transactor;
	}

	@Override
	public IPCData intercept(IPCData request) {
		Transactor remote = transactor;
		if (remote == null || request == null) {
			IpcLogger.error(TAG, "[intercept] not connected, method=%s", request == null ? null : request.getMethod());
			return null;
		}
		try {
			// A peer in this process gets a parcelled copy, as one in another process would.
			if (remote instanceof Transactor.TransactorStub) {
				// Only the copy is sent, so the peer cannot change the caller's request object.
				request = parcelFactory.copy(request, IPCData.CREATOR);
			}
			if (request.isOneWay()) {
				remote.send(request);
				return null;
			}
			return remote.call(request);
		} catch (Exception ex) {
			IpcLogger.error(TAG, "[intercept] method=%s %s", request.getMethod(), ex.toString());
			if (ReflectUtils.isTransactionTooLarge(ex)) {
				IpcLogger.error(TAG, "[intercept] request size=%d", marshaller.marshall(request).length);
			}
		}
		return null;
	}
}
