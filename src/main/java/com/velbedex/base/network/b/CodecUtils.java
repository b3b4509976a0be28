package com.velbedex.base.network.b;

/**
 * Null-safe string helpers for values read from headers, JSON and settings.
 */
public class CodecUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * null gives "".
	 */
	public static String normalize(String s) {
		return s == null ? "" : s;
	}

	public static String decode(String s) {
		return normalize(s);
	}

	/**
	 * A missing ttl reads as "0".
	 */
	public static String decodeTtl(String ttl) {
		return isEmpty(ttl) ? "0" : ttl;
	}
}
