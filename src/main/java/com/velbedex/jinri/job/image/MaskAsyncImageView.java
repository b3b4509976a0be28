/*
 * An AsyncImageView that darkens itself with a translucent rounded mask while touched and calls an
 * OnTapListener on short presses. Touch handling sets drawMask through setIsDrawMask, which
 * redraws only when the flag changes. onDraw then paints the mask over the loaded image at the
 * view's current size. A press under 500 ms from down to up counts as a tap, and the mask is
 * cleared on up, on cancel and when the finger moves outside the view.
 */
package com.velbedex.jinri.job.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velbedex.jinri.module.share.ShareListAdapter;

public class MaskAsyncImageView extends AsyncImageView {
	public MaskAsyncImageView(Context context) {
		super(context);
		initPaint();
	}

	public MaskAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MaskAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Called last in every constructor, after super, so maskPaint and maskRect are never null when
	 * onDraw draws the mask.
	 */
	private void initPaint() {
		maskPaint = new Paint();
		maskRect = new RectF();
	}
	
	private Paint maskPaint;
	
	private RectF maskRect;

	public void setOnCallBack(OnTapListener listener) {
		tapListener = listener;
	}

	private OnTapListener tapListener;

	private long downTime;

	private boolean drawMask = false;

	/**
	 * Black at alpha 0x19 (25 of 255), about 10% opacity.
	 */
	private int maskColor = Color.parseColor("#19000000");

	private float cornerRadius = ShareListAdapter.ITEM_HEIGHT;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			setIsDrawMask(true);
			break;
		case MotionEvent.ACTION_UP:
			// a short press counts as a tap
			if ((System.currentTimeMillis() - downTime) < 500
					&& tapListener != null) {
				tapListener.onTap();
			}
			setIsDrawMask(false);
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving past any edge clears the mask, and coming back inside
			// restores it.
			if (event.getX() < 0 || event.getY() < 0
					|| event.getX() > getWidth() || event.getY() > getHeight()) {
				setIsDrawMask(false);
			} else {
				setIsDrawMask(true);
			}
			break;
		// Cancel and any other action hide the mask and never fire a tap.
		default:
			setIsDrawMask(false);
			break;
		}
		// Returning true for the down event keeps the following move and up events coming to this
		// view.
		return true;
	}

	public void setIsDrawMask(boolean draw) {
		if (draw != drawMask) {
			drawMask = draw;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawMask) {
			// The rect keeps its 0,0 origin and is resized on each draw to the current width and
			// height.
			maskRect.right = getWidth();
			maskRect.bottom = getHeight();
			maskPaint.setColor(maskColor);
			canvas.drawRoundRect(maskRect, cornerRadius, cornerRadius, maskPaint);
		}
	}

	public interface OnTapListener {
		void onTap();
	}
}
