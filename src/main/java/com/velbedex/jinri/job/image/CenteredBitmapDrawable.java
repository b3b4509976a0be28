/*
 * A Drawable that fills its bounds with a solid background colour and draws a bitmap on top,
 * shrunk if needed to fit and then centred. setBounds rebuilds the draw matrix, and draw reuses
 * it, so the bitmap's placement changes only when the bounds are set. A null or recycled bitmap
 * leaves just the background.
 */
package com.velbedex.jinri.job.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CenteredBitmapDrawable extends Drawable {
	
	/**
	 * Scale followed by translate. It starts as identity and is rebuilt by updateMatrix from the
	 * current bounds.
	 */
	private Matrix drawMatrix = new Matrix();
	
	private Bitmap bitmap;
	
	private Paint paint;
	
	private int backgroundColor;
	
	public CenteredBitmapDrawable(Bitmap bitmap, int color) {
		this.bitmap = bitmap;
		backgroundColor = color;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		drawBitmap(canvas);
	}
	
	private void drawBitmap(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled())
			return;
		
		canvas.drawBitmap(bitmap, drawMatrix, paint);
	}
	
	// scales the bitmap down to fit the bounds and centres it
	private void updateMatrix() {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		
		Rect bound = getBounds();
		int cw = bound.right - bound.left;
		int ch = bound.bottom - bound.top;
		
		float scale = 1;
		
		// It only shrinks, so a bitmap smaller than the bounds keeps scale 1. For example, a
		// 200x100 bitmap in 100x100 bounds gives a width ratio of 0.5 and a height ratio of 1.0.
		// The smaller ratio wins, so the bitmap is drawn at 100x50.
		if (bitmap.getWidth() > cw || bitmap.getHeight() > ch) {
			int bw = (int)((float)cw);
			scale = (float)bw / bitmap.getWidth();
			float sc = (float)ch / bitmap.getHeight();
			if (scale >= sc) {
				scale = sc;
			}
		}

		// Integer centring offsets. In the example above, dx = (100 - 100) / 2 = 0 and dy = (100 -
		// 50) / 2 = 25.
		int dx = (cw - (int)(bitmap.getWidth() * scale)) / 2;
		int dy = (ch - (int)(bitmap.getHeight() * scale)) / 2;
		drawMatrix.setScale(scale, scale);
		drawMatrix.postTranslate(dx, dy);
		
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override 
	public void setBounds(int left, int top, int right, int bottom) {
		// Bounds are stored first because updateMatrix reads them through getBounds.
		super.setBounds(left, top, right, bottom);
		updateMatrix();
	}

}
