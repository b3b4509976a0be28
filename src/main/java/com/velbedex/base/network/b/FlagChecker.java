/*
 * Reports the global flag, treating a missing FlagSource as disabled.
 */
package com.velbedex.base.network.b;

import com.velbedex.base.network.NetworkContext;

public class FlagChecker {
	public static boolean isFlagEnabled() {
		return NetworkContext.getFlagSource() != null && NetworkContext.getFlagSource().isEnabled();
	}
}
