/*
 * Holds a WeChat user profile as public fields. Its getters pass each field through
 * StringUtils.nullToEmpty. isAvailable needs the openid getter to return a non-empty string.
 */
package com.velbedex.jinri.module.pojo;

import android.text.TextUtils;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class WeiXinUserInfo implements Serializable{
	private static final long serialVersionUID = 7283443657237597790L;
	public String GroupId;
	public String openid;
	public String nickname;
	public String city;
	public String country;
	public String headimgurl;
	public String sex;
	public String province;
	public String[] privilege;
	
	public String getOpenid() {
		return StringUtils.nullToEmpty(openid);
	}
	public String getNickname() {
		return StringUtils.nullToEmpty(nickname);
	}
	public String getSex() {
		return StringUtils.nullToEmpty(sex);
	}
	public String getHeadimgurl() {
		return StringUtils.nullToEmpty(headimgurl);
	}
	
	public boolean isAvailable(){
		return getOpenid().length() > 0;
	}
	/**
	 * This takes a WeiXinUserInfo parameter, so it is an overload, and calls through
	 * equals(Object) do not reach it. It compares sex, city, headimgurl, province, country and
	 * nickname with the null-safe TextUtils.equals, and leaves out openid, GroupId and privilege.
	 */
	public boolean equals(WeiXinUserInfo info){
		if(info == null)return false;
		return (TextUtils.equals(sex, info.sex)&&  TextUtils.equals(info.city, city) && TextUtils.equals(info.headimgurl, headimgurl) 	&&  TextUtils.equals(info.province, province) &&  TextUtils.equals(info.country, country) &&  TextUtils.equals(info.nickname, nickname));
	}
}
