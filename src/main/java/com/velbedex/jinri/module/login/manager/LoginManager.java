/*
 * Holds one process-wide login strategy, chosen from the stored main account, and forwards login
 * requests to it. The strategy is chosen when the singleton is first built and again by
 * refreshProvider, and setProvider can replace it at any time. Account names match without regard
 * to case; anything other than WX, QQ or PHONE, including an empty or missing value, falls back to
 * the QQ strategy.
 */
package com.velbedex.jinri.module.login.manager;

import android.app.Activity;

import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.strategy.LoginStrategy;
import com.velbedex.jinri.module.login.strategy.PhoneLoginStrategy;
import com.velbedex.jinri.module.login.strategy.QQLoginStrategy;
import com.velbedex.jinri.module.login.strategy.WeixinLoginPresenter;

public class LoginManager {

    /**
     * Passed unchanged to the strategy's doLogin, which decides when and how it is called.
     */
    public interface LoginCallback {

        void onLoginSuccess(UserInfo loginInfo);

        void onLoginError(int errorCode, String errorMessage);
    }

    /**
     * volatile so that, under the double-checked locking below, other threads see a fully built
     * instance.
     */
    private static volatile LoginManager instance;

    private LoginStrategy provider;

    /**
     * Picks the strategy from the main account stored at first access; later account changes need
     * refreshProvider.
     */
    private LoginManager() {
        String mainAccount = MainAccountStore.getMainAccount();
        if ("WX".equalsIgnoreCase(mainAccount)) {
            this.provider = new WeixinLoginPresenter();
        }else if("QQ".equalsIgnoreCase(mainAccount)) {
            this.provider = new QQLoginStrategy();
        }else if("PHONE".equalsIgnoreCase(mainAccount)) {
            this.provider = new PhoneLoginStrategy();
        }else{
            this.provider = new QQLoginStrategy();
        }

    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from building two managers.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Not synchronized; the value set here holds until the next refreshProvider.
     */
    public void setProvider(LoginStrategy provider) {
        this.provider = provider;
    }

    public LoginStrategy getProvider() {
        return this.provider;
    }

    public void login(Activity activity, LoginCallback cb) {
        // With a null provider, possible only through setProvider(null), the call does nothing and
        // the callback never fires.
        if (this.provider != null) {
            this.provider.doLogin(activity, cb);
        }

    }

    /**
     * 根据主账号刷新登陆提供者
     */
    public void refreshProvider(){
        // Uses the same mapping as the constructor, then calls the new strategy's no-argument
        // login() right away, without an activity or callback.
        String mainAccount = MainAccountStore.getMainAccount();
        if ("WX".equalsIgnoreCase(mainAccount)) {
            this.provider = new WeixinLoginPresenter();
        }else if("QQ".equalsIgnoreCase(mainAccount)) {
            this.provider = new QQLoginStrategy();
        }else if("PHONE".equalsIgnoreCase(mainAccount)) {
            this.provider = new PhoneLoginStrategy();
        }else{
            this.provider = new QQLoginStrategy();
        }

        this.provider.login();
    }
}
