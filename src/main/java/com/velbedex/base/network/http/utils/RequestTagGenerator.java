/*
 * Request tags are trace ids from TraceIdUtils.newTraceId.
 */
package com.velbedex.base.network.http.utils;

import com.velbedex.base.network.http.util.TraceIdUtils;

public class RequestTagGenerator {

	public static String generate() {
		return TraceIdUtils.newTraceId();
	}
}
