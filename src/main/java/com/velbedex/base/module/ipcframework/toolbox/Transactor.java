/*
 * Binder interface with two operations: a one-way send, and a call that waits for the peer's
 * IPCData reply. TransactorStub is the receiving side, decoding each transaction in onTransact and
 * invoking the subclass's send or call. TransactorProxy is the calling side, writing the same
 * layout: interface token, a presence int of 1 or 0, then the IPCData body. SEND uses
 * FIRST_CALL_TRANSACTION and CALL the next code, and both sides must agree on these codes and the
 * layout. asInterface picks the local stub or a proxy, depending on whether the binder belongs to
 * this process.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velbedex.base.module.ipcframework.core.IPCData;

/**
 * 跨进程通信接口
 */
public interface Transactor extends IInterface {

	//非阻塞发送数据
	void send(IPCData request) throws RemoteException;

	//阻塞获取对端返回的数据
	IPCData call(IPCData request) throws RemoteException;

	abstract class TransactorStub extends Binder implements Transactor {
		//客户端进程描述
		private static final String DESCRIPTOR = "ITransactor";
		//客户端阻塞接口方法ID
		static final int TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION + 1;
		//客户端非阻塞接口方法ID
		static final int TRANSACTION_SEND = IBinder.FIRST_CALL_TRANSACTION;

		/**
		 * Attaching itself under DESCRIPTOR lets queryLocalInterface find this object when the
		 * binder is used in the same process.
		 */
		public TransactorStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static Transactor asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A same-process binder yields the stub itself, so calls skip parceling; a remote
			// binder is wrapped in TransactorProxy.
			IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if (iface != null && iface instanceof Transactor) {
				return (Transactor) iface;
			}
			return new TransactorProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean abool1;
			switch (code) {
				default:
					abool1 = super.onTransact(code, data, reply, flags);
					break;
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					abool1 = true;
					break;
				// One-way requests write nothing to the reply.
				case TRANSACTION_SEND:
					data.enforceInterface(DESCRIPTOR);
					IPCData request = null;
					// A leading int of 0 marks a null request; any other value means an IPCData
					// body follows.
					if (data.readInt() != 0) {
						request = IPCData.CREATOR.createFromParcel(data);
					}
					send(request);
					abool1 = true;
					break;
				case TRANSACTION_CALL:
					data.enforceInterface(DESCRIPTOR);
					request = null;
					if (data.readInt() != 0) {
						request = IPCData.CREATOR.createFromParcel(data);
					}
					IPCData response1 = call(request);
					// The reply carries an empty exception header, then a presence int, then the
					// response body, which TransactorProxy.call reads in that order.
					reply.writeNoException();
					if (response1 != null) {
						reply.writeInt(1);
						// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object
						// as a return value.
						response1.writeToParcel(reply, 1);
					} else {
						reply.writeInt(0);
					}
					abool1 = true;
					break;
			}
			return abool1;
		}

		//客户端进程间通信代理操作
		private static class TransactorProxy implements Transactor {
			private IBinder remote;

			TransactorProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.remote;
			}

			@Override
			public void send(IPCData request) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					// The token must match DESCRIPTOR, or enforceInterface on the receiving side
					// rejects the transaction.
					_data.writeInterfaceToken(DESCRIPTOR);
					if (request != null) {
						_data.writeInt(1);
						request.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// FLAG_ONEWAY makes transact return without waiting for the peer, so no reply
					// parcel is used.
					remote.transact(TRANSACTION_SEND, _data, null, FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public IPCData call(IPCData request) throws RemoteException {
				IPCData _result = null;
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (request != null) {
						_data.writeInt(1);
						request.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(TRANSACTION_CALL, _data, _reply, 0);
					// Rethrows an exception recorded by the peer before the response is read.
					_reply.readException();
					if (_reply.readInt() != 0) {
						_result = IPCData.CREATOR.createFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
