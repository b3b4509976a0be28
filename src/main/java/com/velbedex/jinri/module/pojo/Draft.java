/*
 * Stores a draft post as strings: its id, a send-request id, body text and a local photo path.
 * Each getter passes its field through StringUtils.nullToEmpty. toString renders the object as
 * JSON with fastjson. Equality and hashing depend on id alone, so two drafts with the same id but
 * different text count as one entry in hash-based collections.
 */
package com.velbedex.jinri.module.pojo;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

/**
 * 草稿
 *
 */
public class Draft implements Serializable {

	private static final long serialVersionUID = 4604575705565445390L;
	
	public String id;
	public String sendRequestID;
	public String text;
	/** 本地缓存路径 */
	public String photoPath;

	public String getId() {
		return StringUtils.nullToEmpty(id);
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSendRequestID() {
		return StringUtils.nullToEmpty(sendRequestID);
	}

	public void setSendRequestID(String sendRequestID) {
		this.sendRequestID = sendRequestID;
	}

	public String getText() {
		return StringUtils.nullToEmpty(text);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPhotoPath() {
		return StringUtils.nullToEmpty(photoPath);
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash, which keeps it consistent with equals; a null id gives 31 * 1 +
		// 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Draft other = (Draft) obj;

		// A null id matches only another null id. Text, photo path and send-request id are never
		// compared.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
