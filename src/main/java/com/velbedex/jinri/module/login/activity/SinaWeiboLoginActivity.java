/*
 * Starts Weibo SDK authorization as soon as it is created. On success, cancel or failure it passes
 * the outcome to the current login provider when that provider is a WeiboLoginStrategy, then
 * closes itself.
 */
package com.velbedex.jinri.module.login.activity;

import android.app.Activity;
import android.os.Bundle;

import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.strategy.LoginStrategy;
import com.velbedex.jinri.module.login.strategy.WeiboLoginStrategy;
import com.velbedex.jinri.module.share.activity.SinaWeiboShareActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * Signs in through the Weibo SDK and hands the result to the WeiboLoginStrategy that started it.
 */
public class SinaWeiboLoginActivity extends Activity implements WbAuthListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the SsoHandler is built and asked to authorize.
        SinaWeiboShareActivity.WeiboSdkManager.init();
        new SsoHandler(this).authorize(this);
    }

    /**
     * Returns null when the active provider is another login type; the result is then dropped, but
     * the activity still finishes.
     */
    private WeiboLoginStrategy strategy() {
        LoginStrategy provider = LoginManager.getInstance().getProvider();
        return provider instanceof WeiboLoginStrategy ? (WeiboLoginStrategy) provider : null;
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        if (strategy() != null) {
            strategy().onAuthorized(token);
        }
        finish();
    }

    @Override
    public void cancel() {
        // A cancel is reported as a failure with code "-2" and message "cancel", so the strategy
        // only sees cancellation through onFailed.
        onFailure(new WbConnectErrorMessage("-2", "cancel"));
    }

    @Override
    public void onFailure(WbConnectErrorMessage message) {
        if (strategy() != null) {
            strategy().onFailed(message.getErrorMessage());
        }
        finish();
    }
}
