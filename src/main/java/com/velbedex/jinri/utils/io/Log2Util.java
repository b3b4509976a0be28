/*
 * Returns the smallest n with 2^n at least i, e.g. 1000 gives 10; i of 1 or less gives 0.
 */
package com.velbedex.jinri.utils.io;

/**
 * 计算以2为底的对数（向上取整）
 */
public class Log2Util {
    public static int ceilLog2(final int i) {
        int log = 0;
        int val = 1;
        while (val < i) {
            val <<= 1;
            log++;
        }
        return log;
    }
}
