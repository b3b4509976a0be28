/*
 * Login record for login type 3 whose validity depends on token expiry. updateSinaWeiboToken
 * copies the access token, refresh token, expiry and uid from the SDK token object into the
 * inherited fields. isAvailable then requires a non-empty access token and user id, and a current
 * time, in seconds, before expiresTime. Every cookie builder yields an empty string, null or
 * nothing, and isAvailable(int) always answers false.
 */
package com.velbedex.jinri.module.login.model;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class SinaUserInfo extends UserInfo {
    private static final long serialVersionUID = -7366285573071826650L;

    public SinaUserInfo() {
        this.loginType = 3;
    }

    @Override
    public boolean isAvailable() {
        // The clock is divided down to whole seconds before the comparison, so expiresTime is
        // compared as seconds. For example, at 5,900 ms the left side is 5, and the record is
        // available only if expiresTime is at least 6.
        return !TextUtils.isEmpty(accessToken) && (System.currentTimeMillis() / 1000) < expiresTime
                && !TextUtils.isEmpty(getUserId());
    }

    public void updateSinaWeiboToken(Oauth2AccessToken oauthToken) {
        // A null token leaves every field as it was. Otherwise all four fields are overwritten,
        // even with null values from the token.
        if (oauthToken != null) {
            this.accessToken = oauthToken.getToken();
            this.refreshToken = oauthToken.getRefreshToken();
            this.expiresTime = oauthToken.getExpiresTime();
            this.uin = oauthToken.getUid();
        }
    }

    @Override
    public String createCookieStr() {
        return "";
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
        return "";
    }

    @Override
    public void createCookieStrForWebView() {
    }

    @Override
    public boolean isAvailable(int currentLoginType) {
        return false;
    }

    @Override
    public boolean isCanPay(boolean checkInvalidToken) {
        // Payment follows isAvailable, so an expired token blocks payment whatever
        // checkInvalidToken says.
        return isAvailable();
    }
}
