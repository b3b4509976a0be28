/*
 * Base for the per-platform login flows: a subclass's doLogin starts authentication and stores the
 * resulting account in the userInfo field. The subclass then calls onLoginSuccess directly, or
 * hands the account to UserCenterManager through startUserCenterSync, whose onSuccess and onFailed
 * callbacks lead to onLoginSuccess or onLoginFailed. Those two notify the caller once through a
 * weak reference and then broadcast a LoginResultEvent on RxBus. login, loginWithType and
 * loginByPlatform clear a platform's stored user info and all WebView cookies. createStrategy maps
 * an integer login type to a concrete strategy.
 */
package com.velbedex.jinri.module.login.strategy;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.Application;

import java.lang.ref.WeakReference;

/**
 * T is the callback type that callers pass to doLogin; PhoneLoginStrategy narrows it to a callback
 * that also receives the verify-code and phone-login replies.
 */
public abstract class LoginStrategy<T extends LoginManager.LoginCallback> implements UserCenterManager.UserCenterCallback{
        /**
         * Set by subclasses once authentication yields an account; startUserCenterSync and the
         * subclasses' onSuccess read it, so it must be assigned before either runs.
         */
        protected UserInfo userInfo;
        protected int loginType;
        /**
         * Checked by the QQ and phone onLoginFailed overrides before they show the error toast.
         */
        protected boolean showFailToast = true;
        protected boolean autoLogin = false;
        /**
         * When true, QQLoginStrategy treats the login as a main-account login even if a user is
         * already available.
         */
        protected boolean forceRelogin = false;


        /**
         * Held weakly so that a pending network or SDK result does not keep the caller reachable;
         * if the caller has been collected, results are dropped without notice. Each doLogin
         * replaces it.
         */
        protected WeakReference<T> callbackRef;

        /**
         * Starts the platform-specific flow; the result arrives later through onLoginSuccess or
         * onLoginFailed, not as a return value.
         */
        public abstract void doLogin(Activity activity, T callback);

        /**
         * Used both to clear this platform's stored user info and to tag every LoginResultEvent;
         * the subclasses shown return 5 for phone, 2 for QQ and 4 for Weibo.
         */
        public abstract int getPlatformCode();

        // Clears the stored user info of this platform and the web cookies.
        public void login() {
            UserInfoHolder.getInstance().clearUserInfo(getPlatformCode());
            clearCookies();
            postWxLoginEvent();
            MainAccountStore.setLoginFrom("0");
        }

        /**
         * Does the same clearing as login but for any type, not only this strategy's own platform,
         * so one strategy can wipe another account's info; the login source is left unchanged. All
         * WebView cookies are removed, not just those of that type.
         */
        public void loginWithType(int loginType) {
            UserInfoHolder.getInstance().clearUserInfo(loginType);
            clearCookies();
            postWxLoginEvent();
        }

        /**
         * Maps a platform name to its type: "WX" clears type 3, "QQ" type 2 and "PHONE" type 5.
         * Any other name, such as "HUAWEI", matches no branch and clears nothing, while a null
         * platform throws NullPointerException.
         */
        public void loginByPlatform(String platform) {
            if (platform.equals("WX")) {
                loginWithType(3);
            } else if (platform.equals("QQ")){
                loginWithType(2);
            } else if (platform.equals("PHONE")) {
                loginWithType(5);
            }
        }

        /**
         * UserCenterManager is a singleton with one callback field, so registering here replaces
         * any strategy registered before; only the latest one gets onSuccess or onFailed. The
         * fetch sends the userInfo field, so that field must already be set.
         */
        protected void startUserCenterSync(boolean sync) {
            UserCenterManager.getInstance().
                    callback = this;
            UserCenterManager.getInstance().fetchUserInfo(userInfo);
        }

        protected void onLoginSuccess(UserInfo userInfo) {
            // Runs before the caller is notified, so the WebView cookie string already exists when
            // the callback fires.
            prepareWebCookies(userInfo);
            if (callbackRef != null) {
                LoginManager.LoginCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onLoginSuccess(userInfo);
                }
                // Clearing makes the notification one-shot: a later success or failure from the
                // same flow reaches no caller, only the RxBus event.
                callbackRef.clear();
            }
            postLoginEvent();
        }

        protected void onLoginFailed(int code, String msg) {
            if (callbackRef != null) {
                LoginManager.LoginCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onLoginError(code, msg);
                }
                callbackRef.clear();
            }
            // A failure with code 2 posts the event of type 5 instead of the failure event of type
            // 2; the caller's callback above receives the raw code either way.
            if (2 == code) {
                postPhoneLoginEvent();
            } else {
                postLoginFailEvent();
            }
        }

        protected void prepareWebCookies(UserInfo userInfo) {
            userInfo.createCookieStrForWebView();
        }

        protected void postLoginEvent() {
            // Each event carries the concrete strategy class, its platform code and a result type:
            // 1 here, 2 for failure, 5 from postPhoneLoginEvent and 3 from postWxLoginEvent.
            LoginResultEvent event = new LoginResultEvent(getClass(), getPlatformCode(), 1);
            RxBus.getInstance().post(event);

            if (com.velbedex.jinri.utils.DisplayUtils.isDebugEnabled()) {
            }
        }

        protected void postLoginFailEvent() {
            LoginResultEvent event = new LoginResultEvent(getClass(), getPlatformCode(), 2);
            RxBus.getInstance().post(event);
            if (com.velbedex.jinri.utils.DisplayUtils.isDebugEnabled()) {
            }
        }

        protected void postPhoneLoginEvent() {
            LoginResultEvent event = new LoginResultEvent(getClass(), getPlatformCode(), 5);
            RxBus.getInstance().post(event);
            if (com.velbedex.jinri.utils.DisplayUtils.isDebugEnabled()) {
            }
        }

        protected void postWxLoginEvent() {
            LoginResultEvent event2 = new LoginResultEvent(getClass(), getPlatformCode(), 3);
            RxBus.getInstance().post(event2);
            if (com.velbedex.jinri.utils.DisplayUtils.isDebugEnabled()) {
            }
        }

        protected void clearCookies() {
            // createInstance must run before sync can be used; removeAllCookie wipes every WebView
            // cookie of the app, and sync then flushes the removal.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(Application.getInstance());
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();
            cookieSyncManager.sync();
        }

        /**
         * Empty by default; among the strategies shown, only QQLoginStrategy overrides it, to
         * forward the SDK's result.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        /**
         * Returns a raw LoginStrategy: 2 gives QQ, 4 Weibo and 5 phone, while 3 and every unknown
         * value give WeixinLoginPresenter. Because the type is raw, the compiler does not check
         * that the callback later passed to doLogin matches the concrete strategy.
         */
        public static LoginStrategy createStrategy(int loginType) {
            LoginStrategy strategy;
            switch (loginType) {
                case 2:
                    strategy = new QQLoginStrategy();
                    break;
                case 4:
                    strategy = new WeiboLoginStrategy();
                    break;
                case 3:
                    strategy = new WeixinLoginPresenter();
                    break;
                case 5:
                    strategy = new PhoneLoginStrategy();
                    break;
                default:
                    strategy = new WeixinLoginPresenter();
                    break;
            }
            return strategy;
        }

        /**
         * True when UserInfoHolder's current user reports itself available; QQLoginStrategy uses a
         * false result to force a main-account login.
         */
        public static boolean isLoginEnabled() {
        return UserInfoHolder.getInstance().getUserInfo().isAvailable();
		}
        public void setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
        }

        public boolean isAutoLogin() {
            return autoLogin;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setForceRelogin(boolean forceRelogin) {
            this.forceRelogin = forceRelogin;
        }
    }
