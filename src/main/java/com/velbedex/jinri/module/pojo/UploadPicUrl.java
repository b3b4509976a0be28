/*
 * Carries one returned media entry as string fields for dimensions, URLs, type and source.
 * toString serializes the object to JSON with fastjson, so its public fields show up in logs.
 */
package com.velbedex.jinri.module.pojo;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class UploadPicUrl implements Serializable{
	private static final long serialVersionUID = 900340622972368559L;
	
	public String domain;
	public String file;
	public String height;
	public String isGif;
	public String origUrl;
	public String time;
	public String gifHeadImg;
	public String type;
	public String url;
	public String width;
	public String from;
	
	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
