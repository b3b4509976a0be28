/*
 * Holds the fields of a WeChat OAuth token reply, plus a locally set saveTime. Getters pass the
 * strings through StringUtils helpers, and the setters store values as given. isAvailable needs
 * both openid and access_token to be non-empty. creatCookieStr joins the token fields into a
 * single semicolon-separated cookie string.
 */
package com.velbedex.jinri.module.pojo;

import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class WeixinOAuth implements Serializable {
    private static final long serialVersionUID = 6058578110407501924L;
    public String access_token;
    public String errcode;
    public String errmsg;
    public String expires_in;
    public String openid;
    public String refresh_token;
    /**
     * A primitive long, so it reads 0 until setSaveTime is called.
     */
    public long   saveTime;
    public String scope;
    public String unionid;

    public String getAccess_token() {
        return StringUtils.nullToEmpty(access_token);
    }

    public String getErrcode() {
        return StringUtils.nullToEmpty(errcode);
    }

    public String getErrmsg() {
        return StringUtils.nullToEmpty(errmsg);
    }

    public String getExpires_in() {
        // Unlike the other getters, this one goes through nullToZero instead of nullToEmpty.
        return StringUtils.nullToZero(expires_in);
    }

    public String getOpenid() {
        // Trimmed, so stray spaces around the stored openid do not reach isAvailable or the cookie
        // string.
        return StringUtils.nullToEmpty(openid).trim();
    }

    public String getRefresh_token() {
        return StringUtils.nullToEmpty(refresh_token);
    }

    /**
     * The primitive field is boxed into a Long on return.
     */
    public Long getSaveTime() {
        return saveTime;
    }

    public String getScope() {
        return StringUtils.nullToEmpty(scope);
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    /**
     * The Long argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setSaveTime(Long saveTime) {
        this.saveTime = saveTime;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean isAvailable() {
        return getOpenid().length() > 0 && getAccess_token().length() > 0;
    }

    public String creatCookieStr(){
        // For example, token T, openid O, refresh token R and unionid U give "access_token=T;
        // openid=O; refresh_token=R; appid=...; unionid=U". Each value comes through its getter,
        // openid is trimmed, and appid is a fixed literal.
        return "access_token="+getAccess_token()+"; openid="+getOpenid()+"; refresh_token="+getRefresh_token()+"; appid=YOUR_WEIXIN_APP_ID; unionid="+getUnionid();
    }

	public String getUnionid() {
		return StringUtils.nullToEmpty(unionid);
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
