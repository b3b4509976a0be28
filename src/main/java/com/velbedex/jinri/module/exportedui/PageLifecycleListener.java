/*
 * Callbacks for a page being shown and being hidden.
 */
package com.velbedex.jinri.module.exportedui;

public interface PageLifecycleListener {
	public void onPageShow();
	public void onPageHide();
}
