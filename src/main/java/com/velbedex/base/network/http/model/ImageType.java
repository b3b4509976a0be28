/*
 * Plain image category constants with no data or behaviour attached.
 */
package com.velbedex.base.network.http.model;

public enum ImageType {
	SMALL_IMAGE,
	LARGE_IMAGE,
	SPLASH_IMAGE,
	EXTENDED_IMAGE,
	LIST_IMAGE,
	LIST_THREE_IMAGE,
	LIST_LARGE_IMAGE,
	LIST_ICON_IMAGE
}
