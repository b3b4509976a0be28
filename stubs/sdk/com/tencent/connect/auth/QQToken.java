// Stand-in for the QQ open SDK (not served); plain: the QQ app is not installed here.
package com.tencent.connect.auth;

public class QQToken {
    public String openId, accessToken, expiresIn;
}
