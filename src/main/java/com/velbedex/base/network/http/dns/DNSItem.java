package com.velbedex.base.network.http.dns;

import com.velbedex.base.network.b.CodecUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Domain Name Service Record
 */

public class DNSItem implements Serializable {

	/**
	 * Changing this id stops Java deserialization of items written under the old id.
	 */
	private static final long serialVersionUID = 8613963606350097563L;

	//来自一开始代码新建
	public static final int FROM_SELF_CREATE = 0;

	//来自网络返回生成
	public static final int FROM_NETWORK_CREATE = 1;

	//域名
	private String dn;

	//web服务器ip列表
	private List<IpItem> iplist;

	//当前使用的ip在iplist里的索引
	private int index;

	//轮询次数，默认为0
	private int roundTimes;

	//域名缓存的时间
	private String ttl;

	//网络ID
	private String networkId;

	public DNSItem() {
	}

	/**
	 * Reads go through CodecUtils.decode while setDn keeps the value as given, so toString shows
	 * the stored form, not the decoded one.
	 */
	public String getDn() {
		//获取域名
		return CodecUtils.decode(dn);
	}

	public void setDn(String dn) {
		this.dn = dn;
	}

	public String getTtl() {
		return CodecUtils.decodeTtl(ttl);
	}

	public void setTtl(String ttl) {
		this.ttl = ttl;
	}

	/**
	 * Creates and keeps an empty list on first read, so this never returns null, even after
	 * setIplist(null).
	 */
	public List<IpItem> getIplist() {
		if (iplist == null) {
			iplist = new ArrayList<IpItem>();
		}
		return iplist;
	}

	public void setIplist(List<IpItem> iplist) {
		this.iplist = iplist;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRoundTimes() {
		return roundTimes;
	}

	public void setRoundTimes(int roundTimes) {
		this.roundTimes = roundTimes;
	}

	/**
	 * roundTimes and networkId are left out.
	 */
	@Override
	public String toString() {
		return "DNSItem{" +
				"dn='" + dn + '\'' +
				", ttl='" + ttl + '\'' +
				", iplist=" + iplist +
				", index=" + index +
				'}';
	}
}
