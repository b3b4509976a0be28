/*
 * Wraps a MotionEvent for single-pointer use. create first tries a MotionEventWrapper and falls
 * back to this class if that construction throws VerifyError. Here the indexed getters accept only
 * the primary pointer.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.view.MotionEvent;

public class MotionEventWrapper2 {
	protected MotionEvent event;

	protected MotionEventWrapper2(final MotionEvent event) {
		this.event = event;
	}

	public static MotionEventWrapper2 create(final MotionEvent event) {
		MotionEventWrapper2 result = null;
		try {
			result = new MotionEventWrapper(event);
		} catch (final VerifyError e) {
			result = new MotionEventWrapper2(event);
		}
		return result;
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getX(final int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getY(final int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}

	/**
	 * Index 0 or any negative index passes and yields the primary pointer's coordinate. An index
	 * of 1 or more throws.
	 */
	private void checkPointerIndex(final int pointerIndex) {
		if (pointerIndex > 0) {
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
		}
	}
}
