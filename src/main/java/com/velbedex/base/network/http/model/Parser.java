/*
 * Turns a response string into a typed value, and may throw any exception.
 */
package com.velbedex.base.network.http.model;

public interface Parser<T> {
	public T parse(final String str) throws Exception;
}
