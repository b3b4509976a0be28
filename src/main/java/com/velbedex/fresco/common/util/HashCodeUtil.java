/*
 * Combines two ints with a 31 multiplier; (1, 2) gives 994.
 */
package com.velbedex.fresco.common.util;

public class HashCodeUtil {
    public static int hashCode(int a, int b) {
        return (31 + a) * 31 + b;
    }
}
