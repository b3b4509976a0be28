/*
 * Holds the account fields shared by every login platform and leaves the availability checks and
 * cookie strings to subclasses. Subclasses fill the protected fields, and callers read and write
 * all fields through public getters and setters. Nickname, header and account are aliases of name,
 * headurl and uin. They are kept out of the JSON, so toString writes each value only once.
 */
package com.velbedex.jinri.module.login.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A signed-in account of one platform (loginType 0 QQ, 1 WX, 3 Sina, 6 phone). toString() is the
 * JSON that UserInfoCache stores and parses back into the subclass.
 */
public abstract class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int loginType;
    /**
     * sex starts as "0"; the other strings stay null until they are set.
     */
    protected String uin, accessToken, refreshToken, name, headurl, sex = "0", city, province, country;
    protected long expiresTime;
    /**
     * These fields are private but have public getters and setters, and the JSON in toString is
     * built from those getters.
     */
    private String userId, unionid, cookieStr;
    private long saveTime;

    public abstract boolean isAvailable();

    /**
     * The base version ignores currentLoginType and just defers to isAvailable(); a subclass may
     * override it to use the type.
     */
    public boolean isAvailable(int currentLoginType) {
        return isAvailable();
    }

    /**
     * checkInvalidToken is ignored here; the answer is plain availability unless a subclass
     * overrides it.
     */
    public boolean isCanPay(boolean checkInvalidToken) {
        return isAvailable();
    }

    public abstract String createCookieStr();

    public abstract String createUrlCookieStr();

    public abstract void createCookieStrForWebView();

    protected abstract String createFakeCookieStr();

    protected abstract void createFakeCookieStrForWebView();

    /**
     * Package-private abstract methods can only be implemented by subclasses in this same package,
     * so every concrete UserInfo has to live here.
     */
    abstract String createCookieStrInner();

    abstract String createCookieStrInnerNoLoginType();

    abstract String createUrlCookieStrInner();

    abstract String createUrlCookieStrInnerNoLoginType();

    public int getLoginType() {
        return loginType;
    }

    public String getUin() {
        return uin;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getCookieStr() {
        return cookieStr;
    }

    public void setCookieStr(String cookieStr) {
        this.cookieStr = cookieStr;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The backend nickname and the platform name are one value. */
    @JSONField(serialize = false)
    public String getNickName() {
        // Left out of the JSON so the value appears once, under name.
        return name;
    }

    public void setNickName(String nickName) {
        this.name = nickName;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    /** The backend avatar and the platform head URL are one value. */
    @JSONField(serialize = false)
    public String getHeader() {
        // Left out of the JSON so the value appears once, under headurl.
        return headurl;
    }

    public void setHeader(String header) {
        this.headurl = header;
    }

    @JSONField(serialize = false)
    public String getAccount() {
        // Read-only alias of uin with no setter, also left out of the JSON.
        return uin;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public String toString() {
        // fastjson builds this from the public getters: a getter marked serialize = false is
        // omitted, and so is any field without a getter.
        return JSON.toJSONString(this);
    }
}
