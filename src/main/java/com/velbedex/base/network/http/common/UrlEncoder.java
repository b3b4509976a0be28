package com.velbedex.base.network.http.common;

import java.nio.charset.Charset;

public class UrlEncoder {
	public static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Only . - _ ~ count as safe in this override. Everything else follows PercentEscaper's
	 * handling.
	 */
	static PercentEscaper encoder = new PercentEscaper() {

		@Override
		protected boolean isSafeChar(char c) {
			String unreservedChars = ".-_~";
			return unreservedChars.indexOf(c) != -1;
		}
	};

	/**
	 * Apply percent-encoding to a specified string.Note that the nonreserved
	 * characters . - _ ~ remain unchanged by this encoder.
	 * 
	 * @param s
	 *            the string to encode
	 */
	public static String encode(String s) {
		// Characters are encoded as UTF-8 bytes.
		return encoder.encode(s, UTF_8);
	}
}
