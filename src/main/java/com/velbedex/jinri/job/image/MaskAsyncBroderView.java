/*
 * A bordered async image view that shows a translucent rounded mask while pressed and reports
 * short presses to an OnTapListener. onTouchEvent tracks each press: down starts the timer and
 * shows the mask, move shows or hides the mask by whether the finger is inside the view, and up
 * fires the tap if the press was short, then hides the mask. onDraw paints the mask over the
 * image, and setIsDrawMask is the single place that flips the flag and requests a redraw.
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

public class MaskAsyncBroderView extends AsyncImageBroderView {

	public MaskAsyncBroderView(Context context) {
		super(context);
		initPaint();
	}

	public MaskAsyncBroderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MaskAsyncBroderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Each constructor calls this after super, so the paint and rect exist before onDraw reads
	 * them.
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
	 * Black with alpha 0x19, that is 25 of 255, about 10% opacity.
	 */
	private int maskColor = Color.parseColor("#19000000");

	/**
	 * The corner radius is taken from the ShareListAdapter.ITEM_HEIGHT constant.
	 */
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
			// Moving past any edge hides the pressed mask, and moving back inside
			// shows it again.
			if (event.getX() < 0 || event.getY() < 0
					|| event.getX() > getWidth() || event.getY() > getHeight()) {
				setIsDrawMask(false);
			} else {
				setIsDrawMask(true);
			}
			break;
		// Any other action, such as a cancel, clears the mask without firing a tap.
		default:
			setIsDrawMask(false);
			break;
		}
		// Every event is consumed, so move and up events keep arriving after the down.
		return true;
	}

	public void setIsDrawMask(boolean draw) {
		// Invalidates only on a real change, so a run of move events inside the view triggers one
		// redraw, not one per event.
		if (draw != drawMask) {
			drawMask = draw;
			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawMask) {
			// Left and top stay 0 from construction; only right and bottom follow the current
			// size.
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
