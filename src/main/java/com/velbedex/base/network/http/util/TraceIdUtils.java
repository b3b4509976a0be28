package com.velbedex.base.network.http.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids that tie the log lines of one request together.
 */
public class TraceIdUtils {
	private static final AtomicLong sequence = new AtomicLong();

	/**
	 * Start time in base 36 and a per-process sequence, e.g. "kx3f9a1c-7".
	 */
	public static String newTraceId() {
		return Long.toString(System.currentTimeMillis(), 36) + "-" + sequence.incrementAndGet();
	}
}
