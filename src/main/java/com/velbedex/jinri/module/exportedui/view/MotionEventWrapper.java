/*
 * Passes pointer-indexed X and Y reads straight to the wrapped MotionEvent, so callers can read
 * any pointer of a multi-touch event.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.view.MotionEvent;

/**
 * Multi-pointer wrapper: reads any pointer index.
 */
public class MotionEventWrapper extends MotionEventWrapper2 {

    protected MotionEventWrapper(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
