/*
 * Hands out increasing long IDs from one lazily created, process-wide instance; the first nextId
 * returns 0x40000000, one more than MAX_COUNT, and each later call adds one.
 */
package com.velbedex.jinri.job.image.utils;

public class SequenceCounter {
    public static long MAX_COUNT = 0x3FFFFFFFL;
    private static volatile SequenceCounter instance;
    public  long counter = MAX_COUNT;

    private SequenceCounter() {
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists.
     */
    public static SequenceCounter getInstance() {
        if (instance == null) {
            synchronized (SequenceCounter.class) {
                if (instance == null) {
                    instance = new SequenceCounter();
                }
            }
        }
        return instance;
    }

    public synchronized long nextId() {
        return ++counter;
    }


}
