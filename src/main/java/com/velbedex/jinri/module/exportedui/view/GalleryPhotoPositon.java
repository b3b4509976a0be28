/*
 * Serializable record of a view's size and on-screen position, with the position shifted by
 * caller-given offsets.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.view.View;

import java.io.Serializable;

/**
 * 用于统一记录大图信息：原始位置和尺寸
 *
 */
public class GalleryPhotoPositon implements Serializable {

	private static final long serialVersionUID = -6641254876908014166L;
	public int width = 0;
	public int height = 0;
	public int posX = 0;
	public int posY = 0;

	/**
	 * 根据view在屏幕上的位置和尺寸创建GalleryPhotoPositon对象。
	 */
	public static GalleryPhotoPositon create(View v, int offsetX, int offsetY) {
		GalleryPhotoPositon pos = new GalleryPhotoPositon();
		pos.width = v.getWidth();
		pos.height = v.getHeight();
		int[] locations = new int[2];
		v.getLocationOnScreen(locations);
		// Example: a view at screen (100, 300) with offsets (0, 50) gives posX 100 and posY 250.
		// Width and height are 0 before layout.
		pos.posX = locations[0] - offsetX;
		pos.posY = locations[1] - offsetY;
		return pos;
	}
}
