/*
 * Hooks the video player calls on its host: report, share, exit.
 */
package com.velbedex.jinri.module.detail.video;

public interface VideoPreviewCallback {

	public void reportPlay();
	public void share();
	public void exitPreview();
}
