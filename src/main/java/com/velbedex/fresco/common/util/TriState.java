/*
 * Three-valued flag: yes, no, or not set.
 */
package com.velbedex.fresco.common.util;

public enum TriState {
    YES, NO, UNSET
}
