/*
 * Carries one cross-process call in both directions: the caller fills in method, cache key,
 * arguments and the one-way flag, and the answering side swaps the arguments for a result. It
 * travels as a Parcelable, so writeToParcel and CREATOR must keep the same field order: method,
 * key, flag, arguments, result. The router field is set by IpcRouter.call and is never parcelled,
 * so a parcelled copy has no router and its call() returns null.
 */
package com.velbedex.base.module.ipcframework.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.velbedex.base.module.ipcframework.serializer.DefaultSerializer;
import com.velbedex.base.module.ipcframework.toolbox.Transactor;

/**
 * 跨进程请求/应答: 方法名, 缓存键, 参数与结果
 */
public class IPCData implements Parcelable {
	private final String method;
	private final String cacheKey;
	private boolean oneWay;
	private Object[] data;
	private Object result;
	//发起请求的路由, 不跨进程
	IpcRouter router;

	public IPCData(String method, String cacheKey) {
		this.method = method;
		this.cacheKey = cacheKey;
	}

	public String getMethod() {
		return method;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public IPCData setData(Object[] data) {
		this.data = data;
		return this;
	}

	public IPCData args(Object... args) {
		return setData(args);
	}

	public Object[] getData() {
		return data;
	}

	public IPCData removeData() {
		data = null;
		return this;
	}

	public IPCData oneWay() {
		oneWay = true;
		return this;
	}

	public boolean isOneWay() {
		return oneWay;
	}

	public IPCData setResult(Object result) {
		this.result = result;
		return this;
	}

	/**
	 * Converts the stored result with DefaultSerializer.deserialize; a mismatch or a null result
	 * both yield defaultValue, e.g. a null result asked for as int.class.
	 */
	public Object getResult(Class<?> type, Object defaultValue) {
		Object value = DefaultSerializer.deserialize(result, type);
		return value == DefaultSerializer.MISMATCH || value == null ? defaultValue : value;
	}

	//经由路由发出本请求, 返回对端应答
	public IPCData call() {
		return router == null ? null : router.route(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(method);
		dest.writeString(cacheKey);
		dest.writeInt(oneWay ? 1 : 0);
		dest.writeArray(data);
		dest.writeValue(result);
	}

	public static final Parcelable.Creator<IPCData> CREATOR = new Parcelable.Creator<IPCData>() {
		@Override
		public IPCData createFromParcel(Parcel in) {
			IPCData request = new IPCData(in.readString(), in.readString());
			request.oneWay = in.readInt() != 0;
			ClassLoader loader = IPCData.class.getClassLoader();
			// Arguments are read with this class's loader so that application Parcelable types in
			// the array can be recreated.
			request.data = in.readArray(loader);
			if (request.data != null) {
				// The only binder the framework passes is a peer's Transactor.
				for (int i = 0; i < request.data.length; i++) {
					if (request.data[i] instanceof IBinder) {
						request.data[i] = Transactor.TransactorStub.asInterface((IBinder) request.data[i]);
					}
				}
			}
			request.result = in.readValue(loader);
			return request;
		}

		@Override
		public IPCData[] newArray(int size) {
			return new IPCData[size];
		}
	};
}
