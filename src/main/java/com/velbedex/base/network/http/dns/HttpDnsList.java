/*
 * Serializable wrapper around a list of DNSItem records with a return code, sequence and error
 * text; HttpDnsManager builds one around the parsed JSON array before merging it into its cache.
 */
package com.velbedex.base.network.http.dns;

import com.velbedex.base.network.b.CodecUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only data is filled by HttpDnsManager.updateFromJson; ret, seq and errMsg are read back through
 * CodecUtils.decode.
 */
public class HttpDnsList implements Serializable {

	private static final long serialVersionUID = -189530178195378268L;

	private String ret;//返回码
	private String seq;
	private String errMsg;
	private List<DNSItem> data;

	public String getRet() {
		return CodecUtils.decode(ret);
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public String getSeq() {
		return CodecUtils.decode(seq);
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getErrMsg() {
		return CodecUtils.decode(errMsg);
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * Creates and keeps an empty list on first read, so a response without data yields an empty
	 * list instead of null.
	 */
	public List<DNSItem> getData() {
		if (data == null) {
			data = new ArrayList<DNSItem>();
		}
		return data;
	}

	public void setData(List<DNSItem> data) {
		this.data = data;
	}
}
