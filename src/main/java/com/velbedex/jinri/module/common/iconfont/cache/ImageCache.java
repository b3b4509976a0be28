/*
 * Holds one process-wide LRU map from string keys to rendered images, with its budget counted in
 * kilobytes. Lookups are wrapped in deferred observables that emit either the cached value or
 * null.
 */
package com.velbedex.jinri.module.common.iconfont.cache;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.velbedex.jinri.module.common.iconfont.render.BitmapUtils;

import rx.Observable;
import rx.functions.Func0;

public class ImageCache<T> {

	private LruCache<String, T> cache;

	public static ImageCache getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private static final class InstanceHolder {
		private final static ImageCache INSTANCE = new ImageCache();
	}

	private ImageCache() {
		// Capacity in kilobytes: a sixteenth of the maximum heap
		final int maxGigs = (int) (Runtime.getRuntime().maxMemory() / 1024) / 16;
		// Example: a 256 MiB heap gives 262144 KB / 16 = 16384 KB of capacity.
		cache = new LruCache<String, T>(maxGigs) {
			@Override
			protected int sizeOf(String key, T value) {
				return weigh(key, value);
			}

			// Weight is in kilobytes. A value that is not a BitmapDrawable, or whose count throws
			// or rounds to zero, counts as 1.
			protected int weigh(String key, T value) {
				int weight = 0;
				try {
					if (value instanceof BitmapDrawable) {
						weight = BitmapUtils.getByteCount((BitmapDrawable) value) / 1024;
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return weight == 0 ? 1 : weight;
			}
		};
	}

	public Observable<T> getCached(final String key) {
		// Deferred so the lookup happens on subscription. A miss emits null instead of completing
		// empty.
		return Observable.defer(new Func0<Observable<T>>() {
				@Override
				public Observable<T> call() {
					return load();
				}

				public Observable<T> load() {
					return Observable.just(
						cache.get(key)
					);
				}
			}
		);
	}

	public void put(String key, T value) {
		// LruCache rejects null values, so they are skipped.
		if (value != null) {
			cache.put(key, value);
		}
	}

	/**
	 * Fields joined with a separator: text "x", colour 255, size 24.0 gives "x|255|24.0".
	 */
	public String buildKey(String text, int color, float size) {
		return text + "|" + color + "|" + size;
	}

}
