/*
 * Reference counting through one counter array that every clone shares with its source; the value
 * is closed when the count reaches zero, and each handle gives up its share at most once.
 */
package com.velbedex.fresco.common.references;

import java.io.Closeable;

/** Handle to a shared value; closing a handle closes the value once all handles are closed. */
public class CloseableReference<T> implements Cloneable, Closeable {
    private final T mValue;
    /**
     * A one-element array, so that all clones update and lock the same count.
     */
    private final int[] mRefs;
    private boolean mClosed;

    private CloseableReference(T value, int[] refs) {
        mValue = value;
        mRefs = refs;
    }

    public static <T> CloseableReference<T> of(T value) {
        // A null value yields a null handle rather than a counted one.
        return value == null ? null : new CloseableReference<T>(value, new int[]{1});
    }

    public synchronized T get() {
        return mValue;
    }

    public synchronized boolean isValid() {
        return !mClosed;
    }

    @Override
    public synchronized CloseableReference<T> clone() {
        synchronized (mRefs) {
            mRefs[0]++;
        }
        return new CloseableReference<T>(mValue, mRefs);
    }

    public static <T> CloseableReference<T> cloneOrNull(CloseableReference<T> ref) {
        return ref != null && ref.isValid() ? ref.clone() : null;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (mClosed) return;
            mClosed = true;
        }
        boolean last;
        synchronized (mRefs) {
            // Example: of() starts the count at 1 and a clone makes it 2; the first close leaves
            // 1, and the second reaches 0 and closes the value.
            last = --mRefs[0] == 0;
        }
        // The value's own close runs outside both locks, and any exception it throws is swallowed.
        if (last && mValue instanceof Closeable) {
            try {
                ((Closeable) mValue).close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeSafely(CloseableReference<?> ref) {
        if (ref != null) ref.close();
    }

    public static boolean isValid(CloseableReference<?> ref) {
        return ref != null && ref.isValid();
    }
}
