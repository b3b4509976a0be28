/*
 * Deprecated text view that draws icon-font glyphs as text, using the font from the app's assets,
 * and turns every plain colour into a colour state list.
 */
package com.velbedex.jinri.module.common.iconfont;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbedex.jinri.utils.b.ColorStateUtils;

@Deprecated
public class IconFontView extends AppCompatTextView {

	public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupTypeface();
	}

	public IconFontView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeface();
	}

	public IconFontView(Context context) {
		super(context);
		setupTypeface();
	}

	private void setupTypeface() {
		final String ICON_FONT_PATH = "ttf/icomoon.ttf";
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), ICON_FONT_PATH);
		setTypeface(typeface);

		applyTextColor(getCurrentTextColor());
	}

	@Override
	public void setTextColor(int color) {
		// Routes plain colours through ColorStateUtils so each gains state variants. The
		// ColorStateList overload only passes through to the superclass, so the two calls do not
		// recurse.
		applyTextColor(color);
	}

	@Override
	public void setTextColor(ColorStateList colors) {
		super.setTextColor(colors);
	}

	private void applyTextColor(int defaultColor) {
		setTextColor(ColorStateUtils.createColorStateList(defaultColor));
	}
}
