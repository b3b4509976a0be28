/*
 * Argument checks that throw NullPointerException or IllegalArgumentException, with no message,
 * when a condition fails.
 */
package com.velbedex.fresco.common.internal;

public class Preconditions {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }

    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }
}
