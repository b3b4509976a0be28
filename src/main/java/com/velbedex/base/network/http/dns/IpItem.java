/*
 * Holds one candidate address with a success flag that starts true and a validity time in
 * milliseconds set by HttpDnsManager.markSuccess. The raw ip is stored as given and read back
 * through CodecUtils.decode. Instances are serialized together with the cache map.
 */
package com.velbedex.base.network.http.dns;

import com.velbedex.base.network.b.CodecUtils;

import java.io.Serializable;

/**
 * IP的JavaBean
 */

public class IpItem implements Serializable {

	private static final long serialVersionUID = 2352806496436151308L;

	//ip地址
	public String ip;//ip地址

	//web服务器ip状态(有效或是失效，默认是有效)
	public boolean sucess = true;

	//有效时间
	public long validTime;//有效时间

	public IpItem() {
	}

	public String getIp() {
		return CodecUtils.decode(ip);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isSucess() {
		return sucess;
	}

	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	@Override
	public String toString() {
		return ip;
	}

	/**
	 * Equality depends only on the ip; the success flag and valid time are ignored, and an item
	 * with a null ip equals only itself.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;

		if (this == o) {
			return true;
		}

		if (o instanceof IpItem) {
			if (this.ip != null && this.ip.equals(((IpItem) o).getIp())) {

				//ip地址相同，效验成功
				isEqual = true;
			}
		} else {
			//非同类对象，效验失败
			isEqual = false;
		}

		return isEqual;
	}
}
