/*
 * Keeps one process-wide LruBitmapCache, sized from DisplayUtils.getMemoryClass(), and serves
 * bitmaps decoded from resources through it. getBitmap keys entries by resource id, and the
 * default logo goes through the same lookup.
 */
package com.velbedex.jinri.job.cache;

import android.graphics.Bitmap;

import com.velbedex.jinri.R;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;

public class BitmapCache {
	private static LruBitmapCache cache; 
	static {
		// getMemoryClass() is divided by 32 and scaled by 1024*1024, so a value of 64 gives 2 *
		// 1048576 = 2097152. A result of 1 or less becomes 1, because the cache constructor
		// rejects sizes that are not positive.
		int memSize=(int)(DisplayUtils.getMemoryClass() / 32f * 1024 * 1024);
		cache = new LruBitmapCache(memSize<=1?1:memSize);
	}
	
	public static LruBitmapCache getCache() {
		return cache;
	}

	/**
	 * 从资源文件获取bitmap
	 * */
	public static synchronized Bitmap getBitmap(int resId) {
		String key=keyFor(resId, 0, 0);
		Bitmap bitmap=cache.get(key);
		// A recycled cached bitmap counts as a miss and is replaced by a fresh decode. A failed
		// decode (null) is returned without being cached.
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapUtils.decodeResource(Application.getInstance().getResources(), resId);
			if (bitmap != null) {
				cache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	private static String keyFor(int resId, int reqWidth, int reqHeight) {
		return reqWidth == 0 && reqHeight == 0 ? String.valueOf(resId)
				: new StringBuilder().append(resId).append(reqWidth).append('x')
						.append(reqHeight).toString();
	}

	/**
	 * 默认的logo背景色
	 * */
	public static int getDefaultLogoBgColor() {
		return Application.getInstance().getResources().getColor(R.color.default_logo_bg_color);
	}
	
	/**
	 * 获取默认的logo.
	 * */
	public static Bitmap getDefaultBigLogo() {
		return getBitmap(R.drawable.default_big_logo);
	}
}
