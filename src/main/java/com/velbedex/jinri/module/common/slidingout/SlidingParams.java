package com.velbedex.jinri.module.common.slidingout;

/**
 * The name SlidingConfig reads the sliding constants under.
 */
public interface SlidingParams extends SlidingConstants {
}
