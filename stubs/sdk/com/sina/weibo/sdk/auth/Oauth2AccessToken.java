// Stand-in for the Weibo SDK (not served); plain: the Weibo app is not installed here.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String token, refreshToken, uid;
    private long expiresTime;

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getUid() {
        return uid;
    }
}
