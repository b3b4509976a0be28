/*
 * Scroller whose scrolls all run for one adjustable duration, 500 ms unless setDuration changes
 * it, whatever duration the caller passes.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class AdjustableScroller extends Scroller {
	private int duration = 500;

	public AdjustableScroller(final Context context, final Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * The caller's duration argument is dropped. A later setDuration affects only scrolls started
	 * afterwards.
	 */
	@Override
	public void startScroll(final int startX, final int startY, final int dx, final int dy, final int ignored) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	public void setDuration(final int ms) {
		duration = ms;
	}
}
