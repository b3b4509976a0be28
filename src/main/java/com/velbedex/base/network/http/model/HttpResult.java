/*
 * Holds a request's outcome code and raw body, and decodes the body to text with an optional
 * charset.
 */
package com.velbedex.base.network.http.model;

import java.io.UnsupportedEncodingException;

public class HttpResult {
	private HttpCode code;
	private byte[] data;
	private String charset = "";

	public String getText() {
		String text = "";
		// A null or empty charset decodes with the platform default; an unsupported charset name
		// prints the trace and returns an empty string.
		if (charset == null || "".equals(charset)) {
			text = new String(getData());
		} else {
			try {
				text = new String(getData(), charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return text;
	}

	/** 设置将数据转为字符串时使用的字符集 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	public HttpCode getCode() {
		return code;
	}

	public void setCode(HttpCode code) {
		this.code = code;
	}

	public byte[] getData() {
		// A null body is replaced by an empty array, which is also stored, so callers never
		// receive null here.
		if (data == null) {
			data = new byte[0];
		}
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
