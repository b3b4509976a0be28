/*
 * Enumerates image kinds, including list layouts such as three-image and icon.
 */
package com.velbedex.jinri.module.pojo;

/**
 * Item (thumbnails) type
 */
public enum ImageType {
	SMALL_IMAGE,
	LARGE_IMAGE,
	SPLASH_IMAGE,
	EXTENDED_IMAGE,
	
	LIST_IMAGE,
	LIST_THREE_IMAGE,
	LIST_LARGE_IMAGE,
	LIST_ICON_IMAGE;
	
}
