/*
 * Escapes text one code point at a time, writing every other code point as %XX for each of its
 * bytes in the given charset.
 */
package com.velbedex.base.network.http.common;

import java.nio.charset.Charset;

/**
 * Percent-encodes every character except ASCII letters, digits and those isSafeChar accepts.
 */
public class PercentEscaper {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	protected boolean isSafeChar(char c) {
		return false;
	}

	public String encode(String s, Charset charset) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			int n = Character.charCount(cp);
			char c = s.charAt(i);
			if (cp < 128 && (Character.isLetterOrDigit(c) || isSafeChar(c))) {
				sb.append(c);
			} else {
				for (byte b : s.substring(i, i + n).getBytes(charset)) {
					// Masking with 0xF keeps signed bytes in range: the UTF-8 byte 0xC3 is -61,
					// which gives HEX[12] and HEX[3], so "é" becomes %C3%A9.
					sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
				}
			}
			i += n;
		}
		return sb.toString();
	}
}
