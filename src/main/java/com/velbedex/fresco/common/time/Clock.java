/*
 * Source of the current time as a long, behind an interface.
 */
package com.velbedex.fresco.common.time;

public interface Clock {
    long now();
}
