package com.velbedex.jinri.module.login.strategy;

import android.app.Activity;
import android.content.Intent;

import com.velbedex.jinri.module.login.activity.SinaWeiboLoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;

import java.lang.ref.WeakReference;

public class WeiboLoginStrategy extends LoginStrategy<LoginManager.LoginCallback> {

    @Override
    public void doLogin(Activity activity, LoginManager.LoginCallback callback) {
        callbackRef = new WeakReference<>(callback);
        Intent intent = new Intent(activity, SinaWeiboLoginActivity.class);
        activity.startActivity(intent);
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
