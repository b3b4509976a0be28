/*
 * Maps string keys to bitmaps in access order and tracks their total byte size as given by
 * BitmapUtils.getBitmapSize. put never evicts; entries are removed only by trimToSize, which drops
 * least recently used entries until the total fits, and by evictAll, clear and trimMemory, which
 * call it. Hit, miss, put and eviction counters are updated under the instance lock.
 */
package com.velbedex.jinri.job.cache;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import com.velbedex.jinri.job.image.utils.BitmapUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruBitmapCache {
	private final LinkedHashMap<String, Bitmap> map;

	/** Size of this cache in units. Not necessarily the number of elements. */
	private int size;
	private final int maxSize;

	private int putCount;
	private int evictionCount;
	private int hitCount;
	private int missCount;

	public LruBitmapCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("Max size must be positive.");
		}
		this.maxSize = maxSize;
		// The third argument true orders entries by access, so each get moves its entry to the end
		// and the first entry is the least recently used.
		this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
	}

	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		Bitmap mapBitmap;
		synchronized (this) {
			mapBitmap = map.get(key);
			if (mapBitmap != null) {
				hitCount++;
				return mapBitmap;
			}
			missCount++;
		}
		return null;
	}

	public void put(String key, Bitmap value) {
		if (key == null || value == null) {
			return;
		}
		synchronized (this) {
			putCount++;
			size += BitmapUtils.getBitmapSize(value);
			// When a key is replaced, the old bitmap's size is subtracted after the new one's is
			// added, so the total reflects only the stored value.
			Bitmap previous = map.put(key, value);
			if (previous != null) {
				size -= BitmapUtils.getBitmapSize(previous);
			}
		}
	}

	public void trimToSize(int maxSize) {
		while (true) {
			String key;
			Bitmap value;
			synchronized (this) {
				if (size < 0 || (map.isEmpty() && size != 0)) {
					throw new IllegalStateException(getClass().getName()
							+ ".sizeOf() is reporting inconsistent results!");
				}
				if (size <= maxSize || map.isEmpty()) {
					break;
				}
				// Takes the head of the access-ordered map, which is the least recently used
				// entry.
				Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
				key = toEvict.getKey();
				value = toEvict.getValue();
				map.remove(key);
				size -= BitmapUtils.getBitmapSize(value);
				evictionCount++;
			}
		}
	}

	public final void evictAll() {
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	public final synchronized void clear() {
		evictAll();
	}

	public void trimMemory(int level) {
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			clear();
		} else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			// For levels from background up to moderate, half of the current total is kept; for
			// example, 8 MB in use trims down to 4 MB.
			trimToSize(size / 2);
		}
	}
}
