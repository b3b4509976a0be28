/*
 * Callback that reports progress as a current count against a total.
 */
package com.velbedex.base.network.a;

public interface ProgressListener {
	
	/**
	 * 进度
	 */
	public void onProgress(int current, int total);

}
