/*
 * Builds a state-dependent image out of icon-font glyphs, with text, colour and size for the
 * normal, pressed, selected and selected-pressed states. Attributes or setters fill those fields,
 * and each change runs loadIcons. That asks IconRenderer for one bitmap per state and keeps each
 * as a BitmapDrawable, then combines them into a StateListDrawable set as the image. The view
 * forwards its drawable state to that list, so pressing or selecting swaps the glyph.
 */
package com.velbedex.jinri.module.common.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.module.common.iconfont.render.IconRenderer;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.b.ColorStateUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Image view that draws icon-font glyphs as bitmaps for the normal, pressed, selected and selected-pressed states.
 */
public class IconFont extends AppCompatImageView {

	private Typeface typeface;

	private String normalText;

	private float iconSize;
	private int iconColor;

	private String pressedText;

	private float pressedSize;
	private int pressedColor;

	private String selectedText;

	private float selectedSize;

	private int selectedColor;

	private String selectedPressedText;

	private float selectedPressedSize;

	private int selectedPressedColor;

	private BitmapDrawable normalDrawable;

	private BitmapDrawable pressedDrawable;

	private BitmapDrawable selectedDrawable;

	private BitmapDrawable selectedPressedDrawable;

	private Drawable stateDrawable;

	/**
	 * Reads no attributes, so every field keeps its Java default when the first load runs.
	 */
	public IconFont(Context context) {
		super(context);
		init();
	}

	public IconFont(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Attributes are read before init so the first load already sees the configured texts, colours
	 * and sizes.
	 */
	public IconFont(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
		init();
	}

	private void init() {
		loadIcons();
	}

	/**
	 * No scheduler is set, so all four loads and the final apply run on the calling thread before
	 * this returns. Null items are dropped and takeLast(1) waits until every load completes. So
	 * applyStateDrawable runs once per call, and not at all if no state produced a bitmap.
	 */
	private void loadIcons() {
		getMergedObservable()
			.filter(new Func1<Object, Boolean>() {
				@Override
				public Boolean call(Object o) {
					return isNotNull(o);
				}

				public Boolean isNotNull(Object o) {
					return o != null;
				}
			})
			.takeLast(1)
			.subscribe(new Action1<Object>() {
				@Override
				public void call(Object o) {
					applyStateDrawable();
				}
			});
	}

	/**
	 * Each state reads three slots in turn, text then colour then size, so pressed uses 3, 4 and
	 * 5. A missing normal size gives -1 and missing state sizes copy the normal size. Missing
	 * selected and selected-pressed colours fall back to the pressed colour, not the normal one.
	 */
	private void readAttributes(final Context context, final AttributeSet attrs) {
		typeface = Typeface.createFromAsset(getContext().getAssets(), "ttf/icomoon.ttf");

		final TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.IconFont);

		normalText = a.getString(0);
		iconSize = a.getDimensionPixelSize(2, -1);
		iconColor = a.getColor(1, getResources().getColor(com.velbedex.jinri.R.color.black));

		pressedText = a.getString(3);
		pressedSize = a.getDimensionPixelSize(5, (int) iconSize);
		pressedColor = a.getColor(4, iconColor);

		selectedText = a.getString(6);
		selectedSize = a.getDimensionPixelSize(8, (int) iconSize);
		selectedColor = a.getColor(7, pressedColor);

		selectedPressedText = a.getString(9);
		selectedPressedSize = a.getDimensionPixelSize(11, (int) iconSize);
		selectedPressedColor = a.getColor(10, pressedColor);

		a.recycle();
	}

	/**
	 * Runs before every load. An empty pressed text reuses the normal glyph. A pressed colour
	 * still equal to the normal colour is replaced by the ColorStateUtils overlay, so the default
	 * pressed state differs from normal. The pressed size is set to the normal size here.
	 */
	public void fillDefaults() {
		pressedText = StringUtils.isEmpty(pressedText) ? normalText : pressedText;
		pressedColor = (pressedColor == iconColor) ? ColorStateUtils.getPressedOverlayColor(iconColor) : pressedColor;
		pressedSize = iconSize;
	}

	public Observable<?> getMergedObservable() {
		fillDefaults();
		final IconRenderer renderer = IconRenderer.getInstance();
		// Turns the renderer's state indexes into one stream of bitmaps. Each branch stores its
		// drawable as a side effect when its bitmap arrives.
		return Observable.from(renderer.types).flatMap(new Func1<Object, Observable<?>>() {
			@Override
			public Observable<?> call(Object o) {
				return loadByIndex((Integer) o);
			}

			public Observable<?> loadByIndex(Integer index) {
				if (index == 0) {
					return renderer.loadIcon(getContext(), typeface, normalText, iconColor, iconSize)
						.doOnNext(new Action1<Bitmap>() {
							@Override
							public void call(Bitmap bitmap) {
								setNormalDrawable(bitmap);
							}

							public void setNormalDrawable(Bitmap bitmap) {
								normalDrawable = new BitmapDrawable(bitmap);
								// Sets the density used to scale the bitmap's reported size; the
								// other three states do the same.
								normalDrawable.setTargetDensity(DisplayUtils.getTargetDensity());
							}
						});
				} else if (index == 1) {
					return renderer.loadIcon(getContext(), typeface, pressedText, pressedColor, pressedSize)
						.doOnNext(new Action1<Bitmap>() {
							@Override
							public void call(Bitmap pressedBitmap) {
								setPressedDrawable(pressedBitmap);
							}

							public void setPressedDrawable(Bitmap pressedBitmap) {
								pressedDrawable = new BitmapDrawable(pressedBitmap);
								pressedDrawable.setTargetDensity(DisplayUtils.getTargetDensity());
							}
						});
				} else if (index == 2) {
					return renderer.loadIcon(getContext(), typeface, selectedText, selectedColor, selectedSize)
						.doOnNext(new Action1<Bitmap>() {
							@Override
							public void call(Bitmap selectedBitmap) {
								setSelectedDrawable(selectedBitmap);
							}

							public void setSelectedDrawable(Bitmap selectedBitmap) {
								selectedDrawable = new BitmapDrawable(selectedBitmap);
								selectedDrawable.setTargetDensity(DisplayUtils.getTargetDensity());
							}
						});
				} else if (index == 3) {
					return renderer.loadIcon(getContext(), typeface, selectedPressedText, selectedPressedColor, selectedPressedSize)
						.doOnNext(new Action1<Bitmap>() {
							@Override
							public void call(Bitmap selectedPressedBitmap) {
								setSelectedPressedDrawable(selectedPressedBitmap);
							}

							public void setSelectedPressedDrawable(Bitmap selectedPressedBitmap) {
								selectedPressedDrawable = new BitmapDrawable(selectedPressedBitmap);
								selectedPressedDrawable.setTargetDensity(DisplayUtils.getTargetDensity());
							}
						});
				}
				// Any index outside 0 to 3 yields a single null, which the filter in loadIcons
				// discards.
				return Observable.just(null);
			}
		});
	}

	/**
	 * The list uses the first entry whose states all match. So the selected-and-pressed entry must
	 * come before the single-state entries, and the empty set comes last as the catch-all. A state
	 * whose bitmap never loaded is added as a null drawable.
	 */
	private void applyStateDrawable() {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, selectedPressedDrawable);
		drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
		drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
		drawable.addState(new int[]{}, normalDrawable);
		stateDrawable = drawable;
		// Lets the list's invalidations reach this view, which verifyDrawable then accepts.
		stateDrawable.setCallback(this);
		setScaleType(ScaleType.CENTER_INSIDE);
		setImageDrawable(null);
		setImageDrawable(stateDrawable);
	}

	@Override
	protected void drawableStateChanged() {
		// Pushes the view's current states into the list before the superclass updates its own
		// drawables.
		if (stateDrawable != null && stateDrawable.isStateful()) {
			stateDrawable.setState(getDrawableState());
		}
		super.drawableStateChanged();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == stateDrawable || super.verifyDrawable(who);

	}


	/**
	 * Re-derives the pressed text and colour through fillDefaults, then redraws all four states.
	 */
	public void setIconFont(String text, int color, float size) {
		normalText = text;
		iconColor = color;
		iconSize = size;
		fillDefaults();
		loadIcons();
	}

	public void setIconCode(String fontCode, String code) {
		normalText = fontCode;
		pressedText = code;
		fillDefaults();
		loadIcons();
	}

	public void setIconFontPressed(String text, int color, float size) {
		pressedText = text;
		pressedColor = color;
		pressedSize = size;
		loadIcons();
	}

	public void setIconFontSelected(String text, int color, float size) {
		selectedText = text;
		selectedColor = color;
		selectedSize = size;
		loadIcons();
	}

	/**
	 * Derives one overlay colour from the new normal colour and uses it for pressed, selected and
	 * selected-pressed, replacing any colours set for them earlier.
	 */
	public void setIconColor(int color) {
		iconColor = color;
		pressedColor = ColorStateUtils.getPressedOverlayColor(iconColor);
		selectedColor = pressedColor;
		selectedPressedColor = pressedColor;
		loadIcons();
	}

	public void setIconColorPressed(int color) {
		pressedColor = color;
		loadIcons();
	}

	public void setIconColorSelect(int color) {
		selectedColor = color;
		loadIcons();
	}

	public void setIconColorSelectPressed(int color) {
		selectedPressedColor = color;
		loadIcons();
	}

	/**
	 * Null until a load has produced a normal bitmap.
	 */
	public Drawable getNormalDrawable() {
		return normalDrawable;
	}
}
