/*
 * Turns a glyph string, colour and pixel size into a bitmap. It first checks the shared
 * ImageCache; otherwise it draws a temporary TextView in the icon typeface and caches the result.
 * The singleton also holds the four state indexes that IconFont walks through, one load per state.
 */
package com.velbedex.jinri.module.common.iconfont.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbedex.jinri.utils.StringUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

public class IconRenderer {
	
	private static class InstanceHolder {
		private static final IconRenderer INSTANCE = new IconRenderer();
	}

    public static IconRenderer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // State indexes: normal, pressed, selected, selected-pressed
    public ArrayList<Integer> types = new ArrayList<>();

    /**
     * Fills the indexes 0 to 3 once; IconFont's loader handles exactly these values.
     */
    private IconRenderer() {
        types.add(0);
        types.add(1);
        types.add(2);
        types.add(3);
    }


    public Observable<Bitmap> loadCachedBitmap(String key) {
        return com.velbedex.jinri.module.common.iconfont.cache.ImageCache.getInstance().getCached(key);
    }

    public Observable<Bitmap> loadIcon(final Context context, final Typeface typeface, final String text,
			final int color, final float size) {
        // concat subscribes to the renderer only if the cache stream ends without a non-null
        // bitmap, and takeFirst stops at the first bitmap. So a hit on a key such as "a|0|48.0"
        // skips drawing, and if both streams emit null the result completes empty.
        return Observable.concat(
   				//check on memory
                loadCachedBitmap(
						com.velbedex.jinri.module.common.iconfont.cache.ImageCache.getInstance().buildKey(text, color, size)
				),
                renderText(context, typeface, text, color, size))
                .takeFirst(new Func1<Bitmap, Boolean>() {
					@Override
					public Boolean call(Bitmap bitmap) {
						return isBitmap(bitmap);
					}

					public Boolean isBitmap(Bitmap bitmap) {
						return bitmap != null && bitmap instanceof Bitmap;
					}
				});
    }

	private Observable<Bitmap> renderText(final Context context,
			final Typeface typeface, final String text,
			final int color, final float size) {
		// Deferred so that no view is built when the cache has already answered.
		return Observable.defer(new Func0<Observable<Bitmap>>() {
						@Override
						public Observable<Bitmap> call() {
							return render();
						}

						public Observable<Bitmap> render() {
							ViewGroup.LayoutParams iconLayoutParams = new ViewGroup
									.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							TextView iconView = new TextView(context);
							iconView.setTypeface(typeface);
							iconView.setLayoutParams(iconLayoutParams);
							iconView.setText(text);
							iconView.setTextColor(color);
							// The size is taken as raw pixels, matching the pixel sizes IconFont
							// reads.
							iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
							iconView.setGravity(Gravity.CENTER);
							FrameLayout iconHolder = new FrameLayout(context);
							iconHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

							// The holder is measured without bounds and laid out at its measured
							// size before the capture.
							iconHolder.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
									View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							iconHolder.layout(0, 0, iconHolder.getMeasuredWidth(),
									iconHolder.getMeasuredHeight());
							iconHolder.addView(iconView);

							// Empty text yields null and nothing is cached; the takeFirst filter
							// in loadIcon drops that null.
							if (!StringUtils.isEmpty(text)) {
								final String bitmapKey = com.velbedex.jinri.module.common.iconfont.cache.ImageCache.getInstance().buildKey(text, color, size);
								final Bitmap bitmap = BitmapUtils.captureView(iconHolder);

								// Stored under the same key loadIcon looks up, so the next request
								// with equal text, colour and size is served from the cache.
								com.velbedex.jinri.module.common.iconfont.cache.ImageCache.getInstance().put(bitmapKey, bitmap);

								return Observable.just(bitmap);
							}
							return Observable.just((Bitmap)null);
						}
					}
		);
	}
    
}
