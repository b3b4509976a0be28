package com.velbedex.jinri.module.exportedui.view;

/**
 * A rectangle in view pixels; only its vertical extent is read.
 */
public class Bounds {

    private final int top, bottom;

    public Bounds(int left, int top, int right, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }
}
