/*
 * Describes one image by its description, URL, GIF marker, width and height, all kept as strings.
 * Getters pass the description and URL through nullToEmpty, and the GIF marker and both sizes
 * through nullToZero.
 */
package com.velbedex.jinri.module.pojo;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class Image implements Serializable {

	private static final long serialVersionUID = -9025148280070900295L;

	public String desc;
	public String url;
	public String isGif;
	public String width;
	public String height;

	public String getDesc() {
		return StringUtils.nullToEmpty(desc);
	}

	public String getUrl() {
		return StringUtils.nullToEmpty(url);
	}

	public String getIsGif() {
		return StringUtils.nullToZero(isGif);
	}

	public String getWidth() {
		return StringUtils.nullToZero(width);
	}

	public String getHeight() {
		return StringUtils.nullToZero(height);
	}

}
