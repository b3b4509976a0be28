/*
 * Shared holder of a map of CharArrayPool instances keyed by integer, which passes each trim
 * request to every pool. The instance is created lazily through a nested holder class. The map
 * starts empty with capacity 7, and trim walks it under the map's lock, skipping null entries and
 * swallowing any exception.
 */
package com.velbedex.jinri.job.cache;

import com.velbedex.jinri.utils.io.Log2Util;
import com.velbedex.jinri.utils.io.TrimLevel;

import java.util.HashMap;
import java.util.Map;

public class PoolManager {
	private static final int POOL_SIZE = Log2Util.ceilLog2(1024);
	private HashMap<Integer, CharArrayPool> pools;
	private static final class InstanceHolder {
		private static final PoolManager INSTANCE = new PoolManager();
	}

	public static PoolManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private int initialCapacity = 7;

	public PoolManager() {
		initPools();
	}

	private void initPools() {
		// 初始化
		pools = new HashMap<Integer, CharArrayPool>(initialCapacity);
	}

	public void trim(TrimLevel level) {
		try{
			synchronized (pools) {
				for (Map.Entry<Integer, CharArrayPool> entry : pools.entrySet()) {
					if (entry != null && entry.getValue() != null) {
						entry.getValue().trim(level);
					}
				}
			}
		}catch(Exception e){
			
		}
	}
}
