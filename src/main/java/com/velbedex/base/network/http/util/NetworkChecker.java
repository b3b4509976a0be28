/*
 * Reports whether Wi-Fi or mobile data is connected or connecting, looking at the active network
 * first.
 */
package com.velbedex.base.network.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo netMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo netWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo currentNet = cm.getActiveNetworkInfo();
				// Without an active network, the Wi-Fi or mobile state alone decides. With one,
				// the active network must be connected or connecting and Wi-Fi or mobile must be
				// too, so an active network of another type on its own yields false.
				if (currentNet == null) {
					if (netWifi != null && (netWifi.isConnected() || netWifi.isConnectedOrConnecting())) {
						return true;
					}
					if (netMobile != null && (netMobile.isConnected() || netMobile.isConnectedOrConnecting())) {
						return true;
					}
				} else {
					if (currentNet.isConnected() || currentNet.isConnectedOrConnecting()) {
						if (netWifi != null && (netWifi.isConnected() || netWifi.isConnectedOrConnecting())) {
							return true;
						}
						if (netMobile != null && (netMobile.isConnected() || netMobile.isConnectedOrConnecting())) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
}
