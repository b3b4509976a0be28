/*
 * Pairs an input stream with a caller-supplied content length; both are fixed at construction and
 * only read afterwards.
 */
package com.velbedex.base.network.http.model;

import java.io.InputStream;

public class StreamHolder {
	private InputStream stream;
	private int contentLength;

	public StreamHolder(InputStream stream, int contentLength) {
		super();
		this.stream = stream;
		this.contentLength = contentLength;
	}

	public InputStream getStream() {
		return this.stream;
	}

	public int getContentLength() {
		return this.contentLength;
	}
}
