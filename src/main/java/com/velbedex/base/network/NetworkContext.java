/*
 * Acts as a static registry from which the network helpers read host services. init stores the
 * Android context, the main-thread Handler, a tag, the executor source and one NetworkApi object.
 * Every interface getter except getExecutorProvider returns that same object, typed as one of its
 * interfaces. Until init runs, all getters return null and post drops its runnable.
 */
package com.velbedex.base.network;

import android.content.Context;
import android.os.Handler;

import com.velbedex.base.network.a.ConnectionChecker;
import com.velbedex.base.network.a.AppInfoProvider;
import com.velbedex.base.network.a.ExecutorProvider;
import com.velbedex.base.network.a.FlagSource;
import com.velbedex.base.network.a.HostFilter;
import com.velbedex.base.network.a.IdProvider;
import com.velbedex.base.network.a.LayoutListener;
import com.velbedex.base.network.a.Logger;
import com.velbedex.base.network.a.Marker;
import com.velbedex.base.network.a.ParamsProvider;
import com.velbedex.base.network.a.SettingsProvider;

public class NetworkContext {
	private static Context appContext;
	private static Handler mainHandler;
	private static String appTag;
	private static ExecutorProvider executorProvider;

	/**
	 * One object backs all interface getters, so replacing it through init changes them all at
	 * once.
	 */
	private static NetworkApi provider;

	/**
	 * Call this before using any helper in package b. A repeated call overwrites all five fields,
	 * including with nulls.
	 */
	public static void init(Context context, Handler handler, String tag,
			ExecutorProvider executorProvider, NetworkApi provider) {
		NetworkContext.appContext = context;
		NetworkContext.mainHandler = handler;
		NetworkContext.appTag = tag;
		NetworkContext.executorProvider = executorProvider;
		NetworkContext.provider = provider;
	}

	public static Context getContext() {
		return NetworkContext.appContext;
	}

	public static String getAppTag() {
		return appTag;
	}

	public static Marker getMarker() {
		return provider;
	}

	public static Logger getLogger() {
		return provider;
	}
	
	public static IdProvider getIdProvider(){
		return provider;
	}

	public static void post(Runnable runnable) {
		// Without a handler, the runnable is discarded rather than run on the caller's thread.
		if (mainHandler != null) {
			mainHandler.post(runnable);
		}
	}

	public static ParamsProvider getParamsProvider() {
		return provider;
	}

	public static SettingsProvider getSettingsProvider() {
		return provider;
	}

	public static FlagSource getFlagSource() {
		return provider;
	}

	public static ConnectionChecker getConnectionChecker() {
		return provider;
	}

	public static HostFilter getHostFilter() {
		return provider;
	}

	public static ExecutorProvider getExecutorProvider() {
		return executorProvider;
	}

	public static AppInfoProvider getAppInfoProvider() {
		return provider;
	}

	public static LayoutListener getLayoutListener() {
		return provider;
	}

}
