/*
 * Three priorities ordered LOW, MEDIUM, HIGH, each carrying an int that equals its ordinal.
 */
package com.velbedex.fresco.imagepipeline.common;

public enum Priority {
    LOW(0),
    MEDIUM(1),
    HIGH(2);

    final int nativeInt;

    Priority(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    /**
     * If either argument is null the other is returned; otherwise the larger ordinal wins, so
     * MEDIUM vs LOW gives MEDIUM, and a tie returns other.
     */
    public static Priority getHigherPriority(Priority priority, Priority other) {
        return priority == null ? other : (other == null ? priority : (priority.ordinal() > other.ordinal() ? priority : other));
    }
}
