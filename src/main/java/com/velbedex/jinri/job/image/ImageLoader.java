/*
 * Loading contract for ImageResult targets: load, load at a given width and height, and cancel.
 */
package com.velbedex.jinri.job.image;

public interface ImageLoader {
	void load(ImageLoader2.ImageResult imgResult);
	
	void loadSized(ImageLoader2.ImageResult imgResult, int width, int height);
	
	void cancel(ImageLoader2.ImageResult imgResult);
}
