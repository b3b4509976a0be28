/*
 * Creates a dynamic proxy for one given interface, loaded with this class's class loader, with
 * this handler receiving each call made on it.
 */
package com.velbedex.jinri.widget;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyHandler implements InvocationHandler {
	private Object proxy;

	public Object createProxy(Class<?> clas) {
		proxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{clas}, this);
		return proxy;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(this.proxy, args);
		} catch (InvocationTargetException e) {
			// Rethrows the wrapped cause so callers see the original exception.
			throw e.getCause();
		}
	}
}
