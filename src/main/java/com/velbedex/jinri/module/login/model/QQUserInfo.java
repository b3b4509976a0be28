/*
 * Login record for login type 0. isAvailable, isAvailable(int) and isCanPay all come down to uin,
 * access token and user id being non-empty. Only createCookieStr yields a filled cookie: the inner
 * key=value pairs followed by logintype=0;. The other builders return an empty string, return null
 * or do nothing.
 */
package com.velbedex.jinri.module.login.model;

import android.text.TextUtils;

public class QQUserInfo extends UserInfo {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class's serial form
     * is unchanged.
     */
    private static final long serialVersionUID = -4021829881076254820L;

    public QQUserInfo() {
        this.loginType = 0;
    }

    @Override
    public boolean isAvailable() {
        return !TextUtils.isEmpty(getUin()) && !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getUserId());
    }

    @Override
    public String createCookieStr() {
        // The result is the five inner pairs followed by logintype=0;, as in access_token=a;
        // openid=u; refresh_token=r; appid=…; unionid=n; logintype=0;.
        return createCookieStrInner() + String.format("logintype=%d;", loginType); //$NON-NLS-1$
    }

    @Override
    public String createUrlCookieStr() {
        return "";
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
        // Unlike the URL variant above it, the no-login-type builders here return null rather than
        // an empty string, so callers must check for null.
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
        sb.append("access_token=").append(getAccessToken()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        // openid is filled from the uin, the same value isAvailable requires to be non-empty.
        sb.append("openid=").append(getUin()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("refresh_token=").append(getRefreshToken()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("appid=").append("YOUR_QQ_APP_ID").append("; "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append("unionid=").append(getUnionid()).append("; "); //$NON-NLS-1$ //$NON-NLS-2$
        return sb.toString();
    }

    @Override
    public void createCookieStrForWebView() {
    }

    @Override
    public boolean isAvailable(int currentLoginType) {
        return isAvailable();
    }

    @Override
    public boolean isCanPay(boolean checkInvalidToken) {
        // checkInvalidToken is ignored, and payment is allowed exactly when the record is
        // available.
        return isAvailable();
    }
}
