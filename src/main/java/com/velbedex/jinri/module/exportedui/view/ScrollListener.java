/*
 * Callback for a scroll view's position change, giving new and old offsets.
 */
package com.velbedex.jinri.module.exportedui.view;

public interface ScrollListener {
	public void onScrollChanged(ObservableScrollView view, int x, int y, int oldx, int oldy);
}
