/*
 * Callback that receives the new and previous width and height when bounds change.
 */
package com.velbedex.base.network.a;

/**
 * 界面变换
 *
 */
public interface LayoutListener {
	
    public void onBoundsChanged(int w, int h, int oldw, int oldh);

}
