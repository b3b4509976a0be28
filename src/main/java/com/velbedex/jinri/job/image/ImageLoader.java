package com.velbedex.jinri.job.image;

public interface ImageLoader {
	void load(ImageLoadManager.ImageResult imgResult);
	
	/**
	 * Same as load, but with a target width and height.
	 */
	void loadSized(ImageLoadManager.ImageResult imgResult, int width, int height);
	
	void cancel(ImageLoadManager.ImageResult imgResult);
}
