/*
 * Login record for login type 6. It counts as available only when uin, access token and user id
 * are all non-empty. Its only non-empty output is createCookieStr, a run of semicolon-separated
 * key=value pairs that ends with the login type. Every other cookie builder returns an empty
 * string or does nothing.
 */
package com.velbedex.jinri.module.login.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public class PhoneUserInfo extends UserInfo {

    public PhoneUserInfo() {
        // Sets the login type that createCookieStr appends, so every cookie from this class ends
        // with logintype=6;.
        this.loginType = 6;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getUin()) && !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getUserId());
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String createCookieStr() {
        // The inner pairs come first and the login type goes last, as in access_token=a; openid=u;
        // refresh_token=r; appid=…; unionid=n; logintype=6; with no space after the final
        // semicolon.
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
    String createCookieStrInner() {
        StringBuilder sb = new StringBuilder();
        // Values are appended without escaping. A null getter result is written as the text null,
        // because StringBuilder prints null that way.
        sb.append("access_token=").append(getAccessToken()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("openid=").append(getUin()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("refresh_token=").append(getRefreshToken()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("appid=").append("YOUR_QQ_APP_ID").append("; "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append("unionid=").append(getUnionid()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    @Override
    String createCookieStrInnerNoLoginType() {
        return "";
    }

    @Override
    String createUrlCookieStrInner() {
        return "";
    }

    @Override
    String createUrlCookieStrInnerNoLoginType() {
        return "";
    }

}
