/*
 * Holds a list of byte buffers with a running byte total and releases them on request: NORMAL
 * drops buffers from the front of the list until the total is within the limit, LOW_MEMORY empties
 * the list.
 */
package com.velbedex.jinri.utils.io;

import java.util.ArrayList;
import java.util.List;

public class ByteArrayPool2 {
    public static String TAG = "GC_FOR_ALLOC ByteArrayPool";
    /**
     * The buffer list.
     */
    private List<byte[]> buffers = new ArrayList<>();

    /**
     * Total size of the buffers in the pool, in bytes.
     */
    private int currentSize;

    /**
     * Size limit of the pool, in bytes.
     */
    private int sizeLimit;

    public void trim(TrimLevel trimLevel) {
        switch (trimLevel) {
            case NORMAL:
                if (currentSize > sizeLimit) {
                    synchronized (buffers) {
                        // The total is rechecked under the lock, and the loop stops once the list
                        // is empty even if the total still exceeds the limit.
                        while (buffers.size() > 0 && currentSize > sizeLimit) {
                            final byte[] buf = buffers.get(0);
                            buffers.remove(0);
                            currentSize -= buf.length;
                        }
                    }
                }
                break;
            case LOW_MEMORY:
                synchronized (buffers) {
                    buffers.clear();
                    currentSize = 0;
                }
                break;
            default:
                break;
        }
    }
}
