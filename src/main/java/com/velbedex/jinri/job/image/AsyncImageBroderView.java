/*
 * Image view that shows its image as a circle with a border and, while marked clicked, paints a
 * filled circle over the image. Border width, border color and fill color come from styled
 * attributes, and the border width is also used as padding on every side. configureHierarchy
 * applies circular rounding with that border either to a hierarchy being built or to the existing
 * one. setClicked redraws only when the flag actually changes.
 */
package com.velbedex.jinri.job.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.StyleAttrs;

public class AsyncImageBroderView extends AsyncImageView {
	private int borderWidth;
	private int borderColor;
	private Paint borderPaint;

	private boolean clicked = false;
	private int fillColor;
	private Paint fillPaint;

	/**
	 * This constructor reads no attributes, so the border width stays 0 and fillPaint stays null,
	 * which makes onDraw skip the fill.
	 */
	public AsyncImageBroderView(Context context) {
		super(context);
	}

	public AsyncImageBroderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public AsyncImageBroderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.Broder);
		// Indices 0, 1 and 2 of the Broder styleable hold width, border color and fill color;
		// missing values default to 0 and opaque black.
		borderWidth = a.getDimensionPixelSize(0, 0);
		borderColor = a.getColor(1, Color.parseColor("#ff000000"));
		fillColor = a.getColor(2, Color.parseColor("#ff000000"));
		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setColor(fillColor);
		fillPaint.setAntiAlias(true);

		// 图片区域根据边框调整
		setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		a.recycle();
	}

	@Override
	protected void configureHierarchy(GenericDraweeHierarchyBuilder builder) {
		if (builder != null) {
			builder.setRoundingParams(RoundingParams.asCircle().setBorder(
					borderColor, borderWidth));
		} else {
			if (getHierarchy() != null) {
				getHierarchy().setRoundingParams(RoundingParams.asCircle()
						.setBorder(borderColor, borderWidth));
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The height is used for both centre coordinates and the radius, with integer halves. A
		// height of 100 and a border of 4 give centre (50, 50) and radius 46.
		int w = getHeight();
		if (clicked && hasHierarchy() && fillPaint != null) {
			// The border width is read from the hierarchy's rounding params, so the fill stays
			// inside the border that the hierarchy draws.
			float borderWidth = ((GenericDraweeHierarchy) getHierarchy()).getRoundingParams()
					.getBorderWidth();
			canvas.drawCircle(w / 2, w / 2, w / 2 - borderWidth, fillPaint);

		}
	}

	public void setClicked(boolean clicked) {
		if (this.clicked != clicked) {
			this.clicked = clicked;
			invalidate();
		}
	}

}
