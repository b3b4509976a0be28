/*
 * Derives an HTTP proxy for the current connection and formats proxy addresses as text. getProxy
 * reads the active network's extra info through getExtraInfo and its state through
 * isNetworkConnected. It then maps known APN names to fixed proxy endpoints, or falls back to the
 * system default proxy. isWapHost recognises hosts containing either fixed endpoint address.
 */
package com.velbedex.base.network.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

public class ProxyUtils {
	
	public static Proxy getProxy(Context context){
		Proxy proxy = null;
		String extraInfo = getExtraInfo(context);
		boolean isNetConnected = isNetworkConnected(context);
		// getExtraInfo returns an empty string rather than null, so a missing APN name reaches the
		// default-proxy branch. A null context gives an empty string and a disconnected state, and
		// so returns null.
		if(extraInfo == null || !isNetConnected){
			return null;
		}
		// APN names compare without regard to case; three of the four names share one endpoint,
		// and all four use port 80.
		if (extraInfo.equalsIgnoreCase("cmwap")) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		} else if (extraInfo.equalsIgnoreCase("ctwap")) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
		} else if (extraInfo.equalsIgnoreCase("uniwap")) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		} else if(extraInfo.equalsIgnoreCase("3gwap")){
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
		} else {
			// For other networks, the system-wide default proxy is used when its host is
			// non-empty; otherwise null is returned.
			final String proxyHost = android.net.Proxy.getDefaultHost();
			if (proxyHost != null && proxyHost.length() > 0) {
				final int proxyPort = android.net.Proxy.getDefaultPort();
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
			}
		}
		return proxy;
	}
	
	public static boolean isWapHost(String host) {
		return host != null && (host.contains("10.0.0.172") || host.contains("10.0.0.200"));
	}

	/**
	 * Returns a string "host:port" for the proxy or "" if proxy is null.
	 */
	public static String formatProxyAddress(final Proxy proxy) {
		// A resolved address formats as its numeric IP and an unresolved one as its host name; for
		// example, unresolved host proxy with port 8080 gives proxy:8080. An empty host or a
		// negative port gives an empty string.
		if (proxy == null) {
			return "";
		}
		final SocketAddress socketAddress = proxy.address();
		// Any proxy whose address is not an InetSocketAddress is rejected with
		// IllegalArgumentException instead of being formatted.
		if (!(socketAddress instanceof InetSocketAddress)) {
			throw new IllegalArgumentException("Proxy.address() is not an " + "InetSocketAddress: "
					+ socketAddress.getClass());
		}
		final InetSocketAddress inetAddress = (InetSocketAddress) socketAddress;
		final String host = getHostString(inetAddress);
		final int port = inetAddress.getPort();
		if (host == null || host.length() <= 0 || port < 0) {
			return "";
		}
		return host + ":" + port;
	}

	private static String getHostString(final InetSocketAddress inetAddress) {
		final InetAddress address = inetAddress.getAddress();
		if (address == null) {
			return inetAddress.getHostName();
		} else {
			return address.getHostAddress();
		}
	}

	/**
	 * 判断当前网络是否可用
	 */
	public static boolean isNetworkConnected(Context mContext) {
		// A null context, a missing active network, or any exception such as one from a null
		// ConnectivityManager all yield false.
		if (mContext != null) {
			try {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					return mNetworkInfo.isConnected();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取当前活动网络的附加信息(如APN名称)
	 * 
	 * @return 附加信息，获取不到时返回""
	 */
	public static String getExtraInfo(Context mContext) {
		// Any exception, including the NullPointerException from a null context, is printed and
		// leaves the empty default in place.
		String extraInfo = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.getExtraInfo() != null) {
					extraInfo = networkInfo.getExtraInfo();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return extraInfo;
	}
}
