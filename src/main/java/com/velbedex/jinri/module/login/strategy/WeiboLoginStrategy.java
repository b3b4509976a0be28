/*
 * Weibo login carried out through an activity: doLogin stores the callback weakly and opens
 * SinaWeiboLoginActivity. onAuthorized later turns the token into a SinaUserInfo, makes SINA the
 * main account unconditionally and starts the user-center sync, whose onSuccess or onFailed ends
 * the login through the base class.
 */
package com.velbedex.jinri.module.login.strategy;

import android.app.Activity;
import android.content.Intent;

import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.activity.SinaWeiboLoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.SinaUserInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.ref.WeakReference;

public class WeiboLoginStrategy extends LoginStrategy<LoginManager.LoginCallback> {

    @Override
    public void doLogin(Activity activity, LoginManager.LoginCallback callback) {
        // No result comes back to this method; the login proceeds only when onAuthorized is called
        // on this same instance.
        callbackRef = new WeakReference<>(callback);
        Intent intent = new Intent(activity, SinaWeiboLoginActivity.class);
        activity.startActivity(intent);
    }

    // SinaWeiboLoginActivity hands over the Weibo token; the account is then synced like the others.
    public void onAuthorized(Oauth2AccessToken token) {
        SinaUserInfo info = new SinaUserInfo();
        info.updateSinaWeiboToken(token);
        userInfo = info;
        MainAccountStore.setMainAccount("SINA");
        UserInfoHolder.getInstance().setUserInfo(userInfo, true);
        startUserCenterSync(false);
    }

    @Override
    public int getPlatformCode() {
        return 4;
    }

    @Override
    public void onSuccess() {
        onLoginSuccess(userInfo);
    }

    @Override
    public void onFailed(String msg) {
        onLoginFailed(1, msg);
    }
}
