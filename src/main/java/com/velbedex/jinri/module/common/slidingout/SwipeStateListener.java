/*
 * Callback through which the host learns that swiping has been turned on or off.
 */
package com.velbedex.jinri.module.common.slidingout;

public interface SwipeStateListener {

    void onSwipeEnabledChange(boolean enabled);
}
