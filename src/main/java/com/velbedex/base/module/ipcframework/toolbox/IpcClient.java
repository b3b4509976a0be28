/*
 * Singleton client that binds to an IPCService and turns calls on dynamic interface proxies into
 * IPCData requests sent through an IpcRouter. It also exposes its own Binder stub, so the peer can
 * dispatch requests back into this process's router. connect starts the bind. onServiceConnected
 * then hands the peer's Transactor to the router's interceptor, issues an IPC_SET_PROXY request
 * carrying transactorStub, sets the connected flag under connectLock and wakes any waiters. Every
 * proxy call first blocks in awaitConnected, so a proxy call made before the service connects
 * waits until it does.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.velbedex.base.module.ipcframework.annotation.CacheKey;
import com.velbedex.base.module.ipcframework.annotation.OneWay;
import com.velbedex.base.module.ipcframework.serializer.DefaultSerializer;
import com.velbedex.base.module.ipcframework.core.IPCData;
import com.velbedex.base.module.ipcframework.core.IpcInterceptor;
import com.velbedex.base.module.ipcframework.core.IpcRouter;
import com.velbedex.base.module.ipcframework.core.RequestHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 客户端路由器
 */
@SuppressWarnings("unchecked")
public class IpcClient {
	private static final String TAG = "IPC";

	public static IpcClient getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static class InstanceHolder {
		private static final IpcClient INSTANCE = new IpcClient();
	}

	public static <T> T createProxy(Class<T> clazz) {
		return getInstance().getProxy(clazz);
	}

	public static IPCData call(String method) {
		return call(method, null);
	}

	/**
	 * Sends a named request straight through the router without building a proxy; the one-argument
	 * overload passes a null key.
	 */
	public static IPCData call(String method, String key) {
		return getInstance().router.call(method, key);
	}


	private IpcRouter router;
	private ServiceBinder serviceBinder;
	private ConnectionListener connectionListener;

	//跨进程通信实现类
	private final Transactor.TransactorStub transactorStub = new Transactor.TransactorStub() {
		@Override
		public void send(IPCData request) throws RemoteException {
			// Incoming one-way requests from the peer go to the local router, and the dispatch
			// result is discarded.
			router.dispatch(request);
		}

		@Override
		public IPCData call(IPCData request) throws RemoteException {
			// Blocking requests from the peer return whatever the local router's dispatch
			// produces.
			return router.dispatch(request);
		}
	};

	//客户端代理实例
	private Object proxyInstance;

	//服务端连接回调
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			IpcLogger.info(TAG, "[onServiceConnected]name=%s", name.toString());
			// The IBinder becomes a Transactor: the stub itself when the service lives in this
			// process, or a TransactorProxy otherwise. It only takes effect if the interceptor is
			// TransactorAware.
			setTransactor(Transactor.TransactorStub.asInterface(service));
			// Hands transactorStub to the peer under the IPC_SET_PROXY method name, so the peer
			// can send requests back to this process.
			call("IPC_SET_PROXY").args(transactorStub).call();
			// Threads parked in awaitConnected re-check the flag only after this block releases
			// the lock, so the order of notifyAll and the assignment does not matter.
			synchronized (connectLock) {
				connectLock.notifyAll();
				connected = true;
			}
			if (connectionListener != null) {
				connectionListener.onConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			IpcLogger.info(TAG, "[onServiceDisconnected]name=%s", name.toString());
			reset();
			if (connectionListener != null) {
				connectionListener.onDisconnected();
			}
		}
	};

	//动态代理的方法回调
	private final InvocationHandler invocationHandler = new InvocationHandler() {
		@Override
		public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
			// Blocks until the service has connected or the thread is interrupted.
			awaitConnected();
			String cacheKey;
			try {
				CacheKey annotationCacheKey = method.getAnnotation(CacheKey.class);
				if (annotationCacheKey != null) {
					cacheKey = annotationCacheKey.value();
				} else {
					cacheKey = "";
				}
			} catch (Exception e) {
				cacheKey = "";
				IpcLogger.error(TAG, "[mInvocationHandler.invoke.CacheKey] %s", e.toString());
			}
			// Without @CacheKey the key is the empty string. The raw argument array becomes the
			// request data, and that array is null for no-argument methods.
			final IPCData request = new IPCData(method.getName(), cacheKey).setData(args);
			try {
				OneWay oneWay = method.getAnnotation(OneWay.class);
				if (oneWay != null) {
					request.oneWay();
				}
			} catch (Exception e) {
				IpcLogger.error(TAG, "[mInvocationHandler.invoke.OneWay] %s", e.toString());
			}
			IPCData response = router.route(request);
			//无需返回值判定的初始化
			final Class<?> requestType = method.getReturnType();
			final Object defaultResp = ReflectUtils.defaultValue(requestType);
			// A null response or a void method yields the return type's default: for example 0 for
			// an int method, false for a boolean method and null for object types. Otherwise the
			// result is read from the response as the declared type, with that default passed
			// along.
			return response == null || requestType == Void.TYPE ? defaultResp : response.getResult(requestType, defaultResp);
		}
	};

	//设置跨进程实际通信实现类
	private final RequestHandler setProxyHandler = new RequestHandler() {
		@Override
		public IPCData handle(IPCData request) {
			// The first data element is taken as the peer's Transactor, and it reaches the router
			// only through a TransactorAware interceptor.
			setTransactor((Transactor) request.getData()[0]);
			return request.removeData();
		}
	};

	private ParcelFactory parcelFactory;

	/**
	 * The router starts with the default serializer and a Parcel-based transactor. The
	 * IPC_SET_PROXY handler is registered before any connection, so the peer's stub can be
	 * accepted once it arrives.
	 */
	private IpcClient() {
		parcelFactory = new ParcelFactory();
		router = new IpcRouter();
		router.setSerializer(new DefaultSerializer());
		router.setTransactor(new TransactorImpl(new ParcelMarshaller(), parcelFactory));
		router.register("IPC_SET_PROXY", setProxyHandler);
	}

	//重置服务端
	public IpcClient reset() {
		router.reset();
		return this;
	}

	public IpcClient setConnectionListener(ConnectionListener listener) {
		connectionListener = listener;
		return this;
	}

	public <T> T getProxy(Class<T> clazz) {
		// The cached proxy is kept until resetProxy clears it or a different interface is requested.
		if (proxyInstance == null || !clazz.isInstance(proxyInstance)) {
			proxyInstance = Proxy.newProxyInstance(clazz.getClassLoader(),
					new Class[]{clazz}, invocationHandler);
		}
		return (T) proxyInstance;
	}

	public IpcClient addService(Object object) {
		router.addService(object);
		return this;
	}

	public IpcClient clearSerializer() {
		router.setSerializer(null);
		return this;
	}

	public IpcClient connect(Context context) {
		return connect(context, IPCService.class);
	}

	public IpcClient connect(Context context, Class<? extends IPCService> serviceClass) {
		// With a null context nothing is bound, so the connected flag stays false and
		// awaitConnected callers keep waiting.
		if (context != null) {
			// A ServiceBinder, when one is set, replaces the platform bindService call.
			if (serviceBinder != null) {
				serviceBinder.bind(serviceClass, serviceConnection);
			} else {
				Intent serviceIntent = new Intent(context, serviceClass);
				context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			IpcLogger.error(TAG, "[connect] Connect fail: context is null");
		}
		return this;
	}

	//连接服务端锁
	private final Object connectLock = new Object();
	//是否已连接服务端
	private volatile boolean connected = false;

	public IpcClient awaitConnected() {
		synchronized (connectLock) {
			// The loop re-checks the flag after spurious wakeups. An interrupt restores the
			// thread's interrupt flag and returns early, so the caller can proceed with connected
			// still false.
			while (!connected) {
				try {
					connectLock.wait();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return this;
	}

	public IpcClient resetProxy() {
		// The next getProxy call then creates a fresh proxy.
		proxyInstance = null;
		return this;
	}

	public Transactor.TransactorStub getTransactorStub() {
		return transactorStub;
	}

	private void setTransactor(Transactor transactor) {
		IpcInterceptor interceptor = router.getInterceptor();
		// Without a TransactorAware interceptor the given transactor is ignored.
		if (interceptor != null && interceptor instanceof TransactorAware) {
			((TransactorAware) interceptor).setTransactor(transactor);
		}
	}

	/**
	 * 客户端连接监听器
	 */
	public interface ConnectionListener {

		void onConnected();

		void onDisconnected();
	}

	/**
	 * 为服务端连接提供额外的绑定机制
	 */
	public interface ServiceBinder {

		void bind(Class<? extends IPCService> serviceClass, ServiceConnection serviceConnection);
	}
}
