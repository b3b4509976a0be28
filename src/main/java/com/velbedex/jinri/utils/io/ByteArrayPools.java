/*
 * Keeps one process-wide instance, created lazily by the holder class on the first getInstance
 * call, whose map of pools keyed by integer is trimmed as a whole by trimAll.
 */
package com.velbedex.jinri.utils.io;

import java.util.HashMap;
import java.util.Map;

/**
 * 按buffer大小分别管理的ByteArrayPool2集合, 用户主动调用trimAll(TrimLevel)时释放内存
 */
public class ByteArrayPools {
    /**
     * 按buffer大小划分的pool
     */
    private HashMap<Integer, ByteArrayPool2> pools;
    /**
     * Field initializers run before the constructor body, so createPools sees 7 as the map's
     * initial capacity.
     */
    private int initialCapacity = 7;
    /**
     * ceilLog2(1024) evaluates to 10.
     */
    private static final int DEFAULT_SIZE_LOG2 = Log2Util.ceilLog2(1024);
    private static final class InstanceHolder {
        private static final ByteArrayPools INSTANCE = new ByteArrayPools();
    }
    public ByteArrayPools() {
        createPools();
    }
    /**
     * get the buffer pool
     */
    public static ByteArrayPools getInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * create multiple pools for different size buffer
     */
    private void createPools() {
        this.pools = new HashMap<Integer, ByteArrayPool2>(initialCapacity);
    }
    /**
     * trim all buffer in Hashmap and treat trim level
     */
    public void trimAll(TrimLevel trimLevel) {
        try {
            synchronized (pools) {
                for (Map.Entry<Integer, ByteArrayPool2> entry : pools.entrySet()) {
                    if (entry != null && entry.getValue() != null) {
                        entry.getValue().trim(trimLevel);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception during iteration is swallowed, leaving the remaining pools untrimmed.
            return;
        }
    }
}
