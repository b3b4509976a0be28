/*
 * Login record for login type 1 that also carries profile data. isAvailable, isAvailable(int) and
 * isCanPay all require non-empty uin, access token and user id. Only createCookieStr produces a
 * real cookie: the inner pairs followed by logintype=1;. updateUserInfo copies avatar URL,
 * nickname, sex, city, province and country from a WeiXinUserInfo, and equals(WeiXinUserInfo)
 * reports whether those six values still match.
 */
package com.velbedex.jinri.module.login.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.velbedex.jinri.module.pojo.WeiXinUserInfo;

public class WXUserInfo extends UserInfo {

    private static final long serialVersionUID = -7213016700317683861L;

    public WXUserInfo() {
        this.loginType = 1;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getUin()) && !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getUserId());
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String createCookieStr() {
        // Appends the type to the inner pairs, giving for example …; appid=…; unionid=n;
        // logintype=1;.
        return createCookieStrInner() + String.format("logintype=%d;", loginType); //$NON-NLS-1$
    }

    @Override
    public String createUrlCookieStr() {
        return "";
    }

    @Override
    public void createCookieStrForWebView() {
    }

    @Override
    protected String createFakeCookieStr() {
        return "";
    }

    @Override
    protected void createFakeCookieStrForWebView() {
    }

    @Override
    String createCookieStrInnerNoLoginType() {
        // Both no-login-type builders return null, not an empty string, so callers must check for
        // null.
        return null;
    }

    @Override
    public String createUrlCookieStrInner() {
        return "";
    }

    @Override
    String createUrlCookieStrInnerNoLoginType() {
        return null;
    }

    @Override
    public String createCookieStrInner() {
        StringBuilder sb = new StringBuilder();
        // Pairs are written in a fixed order: access token, openid taken from the uin, refresh
        // token, app id, then unionid. Each one ends with "; ", and a null value is printed as the
        // text null.
        sb.append("access_token=").append(getAccessToken()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("openid=").append(getUin()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("refresh_token=").append(getRefreshToken()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("appid=").append("YOUR_WX_APP_ID").append("; "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append("unionid=").append(getUnionid()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    @Override
    public boolean isAvailable(int currentLoginType) {
        // The login type argument is ignored, so this gives the same result as isAvailable().
        return isAvailable();
    }

    @Override
    public boolean isCanPay(boolean checkInvalidToken) {
        // checkInvalidToken is ignored, and payment is allowed exactly when the record is
        // available.
        return isAvailable();
    }

    public void updateUserInfo(WeiXinUserInfo weiXinUserInfo) {
        // A null argument changes nothing. Otherwise all six profile fields are replaced,
        // including with null values from the source.
        if (weiXinUserInfo != null) {
            // Avatar, nickname and sex come through getters, while city, province and country are
            // read directly from the source's fields.
            this.headurl = weiXinUserInfo.getHeadimgurl();
            this.name = weiXinUserInfo.getNickname();
            this.sex = weiXinUserInfo.getSex();
            this.city = weiXinUserInfo.city;
            this.province = weiXinUserInfo.province;
            this.country = weiXinUserInfo.country;
        }
    }

    /**
     * This method overloads Object.equals rather than overriding it. Java picks it only when the
     * argument's static type is WeiXinUserInfo, so collections and equals(Object) never reach it.
     */
    public boolean equals(WeiXinUserInfo weiXinUserInfo) {
        if (weiXinUserInfo == null) {
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so a field that is null on both sides still
        // matches. Tokens and ids are not compared.
        return TextUtils.equals(weiXinUserInfo.sex, this.sex)
                && TextUtils.equals(weiXinUserInfo.city, this.city)
                && TextUtils.equals(weiXinUserInfo.headimgurl, this.headurl)
                && TextUtils.equals(weiXinUserInfo.province, this.province)
                && TextUtils.equals(weiXinUserInfo.country, this.country)
                && TextUtils.equals(weiXinUserInfo.nickname, this.name);
    }
}
