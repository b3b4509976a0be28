// Stand-in for the Weibo SDK (not served); plain: the Weibo app is not installed here.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage message);
}
