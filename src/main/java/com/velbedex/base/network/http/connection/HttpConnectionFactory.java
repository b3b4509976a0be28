/*
 * Opens HttpURLConnections for a URL either through URL.openConnection, with the proxy when one is
 * given, or through an OkHttp client that runs the given interceptors in list order.
 */
package com.velbedex.base.network.http.connection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * Opens connections; with interceptors the connection runs through OkHttp.
 */
public class HttpConnectionFactory {

	public static HttpURLConnection open(URL url, Proxy proxy) throws IOException {
		// The cast throws ClassCastException for URLs whose connection is not an
		// HttpURLConnection, such as file URLs.
		return (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
	}

	public static HttpURLConnection openWithInterceptors(URL url, Proxy proxy, ArrayList<Interceptor> interceptors) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder().proxy(proxy);
		for (Interceptor interceptor : interceptors) {
			builder.addInterceptor(interceptor);
		}
		return new OkUrlFactory(builder.build()).open(url);
	}
}
