/*
 * QQ login through the Tencent SDK: doLogin records the host activity and callback, decides
 * whether this login should become the main account, then checks whether TIM and mobile QQ are
 * installed and starts SSO. The SDK reports to ssoListener, either directly or via
 * onActivityResult. handleAuthResponse stores the openid and token, requestUserInfo fetches the
 * profile, and handleUserInfoResponse fills in the QQUserInfo and stores it. A main-account login
 * finishes through the user-center sync; otherwise onLoginSuccess runs at once and may open a
 * pending QQ share. Errors inside the SDK steps go straight to the callback's onLoginError,
 * without the clearing that onLoginFailed does.
 */
package com.velbedex.jinri.module.login.strategy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.exportedui.QQShareActivity;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.account.UserInfoCache;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.QQUserInfo;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QQLoginStrategy extends LoginStrategy<LoginManager.LoginCallback> {
    /**
     * hostActivity and loginListener are set in doLogin and used by the SDK listeners, so doLogin
     * must run before any SDK result arrives. loginListener keeps the callback strongly reachable,
     * unlike callbackRef.
     */
    private Activity hostActivity;
    private LoginManager.LoginCallback loginListener;
    /**
     * True when the account is expired, no usable user is logged in, or forceRelogin is set;
     * handleUserInfoResponse uses it to decide the main-account handling.
     */
    protected boolean ssoFallback;
    /**
     * Created only on the paths that start SSO; handleAuthResponse and requestUserInfo depend on
     * it being set.
     */
    private Tencent tencentApi;

    @Override
    public void doLogin(Activity activity, LoginManager.LoginCallback callback) {
        hostActivity = activity;
        loginListener = callback;
        callbackRef = new WeakReference<>(callback);
        if (com.velbedex.jinri.utils.DisplayUtils.isDebugEnabled()) {
            UploadLogger.logInfo("LOGIN", "qq sso do login");
        }

        ssoFallback = MainAccountStore.isAccountExpired()
                || !LoginStrategy.isLoginEnabled()
                || forceRelogin;
        dispatchSsoLogin(activity, callback);
    }

    private void dispatchSsoLogin(Activity activity, LoginManager.LoginCallback callback) {
        // Mobile QQ is compared with the version threshold "41" and TIM with "0", using
        // isVersionOlder.
        int resultQQ = getAppStatus("com.tencent.mobileqq", String.valueOf(41));
        int resultTIM = getAppStatus("com.tencent.tim", "0");
        Application application = Application.getInstance();
        UploadLogger.logInfo("QQSSOLoginStrategy", "tryQQSSO resultQQ:" + resultQQ + " resultTIM:" + resultTIM);

        // An installed TIM takes priority. With the threshold "0", padding yields only zeros, so
        // an installed TIM with a version name always compares as not older and yields 2.
        if (2 == resultTIM) {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", application);
            startSsoLogin(activity, callback);
        } else if (resultQQ == 1) {
            TipsToast.getInstance().showHappy("对不起，您尚未安装手机QQ");
            callback.onLoginError(0, "");
        } else if (resultQQ == 3){
            TipsToast.getInstance().showHappy("您当前版本手机QQ暂不支持分享\n请您升级您的手机QQ");
            callback.onLoginError(0, "");
        } else {
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", application);
            startSsoLogin(activity, callback);
        }
    }

    /**
     * The SDK reports to ssoListener, directly or through onActivityResult, not to the callback
     * passed here.
     */
    private void startSsoLogin(Activity activity, LoginManager.LoginCallback callback) {
        tencentApi.login(activity, "all", ssoListener);
    }

    /**
     * Shared listener for the SSO step: completion moves on to handleAuthResponse, an SDK error
     * reports code 0 and a cancel reports code 2 to loginListener.
     */
    IUiListener ssoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            handleAuthResponse(hostActivity, o, loginListener);
        }

        @Override
        public void onError(UiError uiError) {
            UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO loginListener onError msg:" + JSON.toJSONString(uiError));
            loginListener.onLoginError(0, "");
        }

        @Override
        public void onCancel() {
            UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO loginListener onCancel ");
            loginListener.onLoginError(2, "");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is forwarded; handleResultData reads the intent and calls
        // ssoListener.
        if (requestCode == 11101) {
            UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO onActivityResult ");
            Tencent.handleResultData(data, ssoListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires a JSONObject whose ret is "0"; any other type or ret reports error 0 to the
     * listener.
     */
    private void handleAuthResponse(Activity activity, Object response, LoginManager.LoginCallback listener) {
        if (!(response instanceof JSONObject)) {
            listener.onLoginError(0, "");
            return;
        }
        JSONObject object = (JSONObject) response;
        String ret = object.optString("ret");
        UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO onAuthResp ret:" + ret);

        if (!"0".equals(ret)) {
            listener.onLoginError(0, "");
            return;
        }

        String openId = object.optString("openid");
        String accessToken = object.optString("access_token");
        String expiresIn = object.optString("expires_in");

        // The new QQUserInfo replaces userInfo. The openid and token are also set on tencentApi
        // because requestUserInfo builds its query from tencentApi.getQQToken().
        userInfo = new QQUserInfo();
        userInfo.setUin(openId);
        userInfo.setAccessToken(accessToken);
        userInfo.setExpiresTime(StringUtils.parseLongOrZero(expiresIn));
        tencentApi.setOpenId(openId);
        tencentApi.setAccessToken(accessToken, expiresIn);

        requestUserInfo();
    }

    /**
     * Second SDK call; its local listener reports code 0 to loginListener for both an error and a
     * cancel.
     */
    private void requestUserInfo() {
        final IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                handleUserInfoResponse(o);
            }

            @Override
            public void onError(UiError uiError) {
                loginListener.onLoginError(0, "");
                UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO getUserInfo onError:" + JSON.toJSONString(uiError));
            }

            @Override
            public void onCancel() {
                loginListener.onLoginError(0, "");
                UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO getUserInfo onCancel:");
            }
        };

        new com.tencent.connect.UserInfo(hostActivity, tencentApi.getQQToken()).getUserInfo(listener);
    }

    /**
     * Completes the QQUserInfo started in handleAuthResponse, so it relies on userInfo still being
     * that object.
     */
    protected void handleUserInfoResponse(Object response) {
        if (!(response instanceof JSONObject)) {
            loginListener.onLoginError(0, "");
            return;
        }

        JSONObject object = (JSONObject) response;
        String ret = object.optString("ret");
        UploadLogger.logError("QQSSOLoginStrategy", "tryQQSSO onUserInfoResp ret:" + ret);
        if (!"0".equals(ret)) {
            loginListener.onLoginError(0, "");
            return;
        }

        String nickName = object.optString("nickname");
        String gender = object.optString("gender");
        String figureUrl = object.optString("figureurl_qq_1");
        String figureUrl2 = object.optString("figureurl_qq_2");
        String province = object.optString("province");
        String city = object.optString("city");

        userInfo.setName(nickName);
        userInfo.setSex(gender);
        // The figureurl_qq_2 value is preferred, and figureurl_qq_1 is used only when it is empty.
        if (!TextUtils.isEmpty(figureUrl2)) {
            userInfo.setHeadurl(figureUrl2);
        } else {
            userInfo.setHeadurl(figureUrl);
        }
        userInfo.setCity(city);
        userInfo.setProvince(province);

        // Both cookie strings are built before the info is stored.
        prepareCookies(userInfo);
        LoginActivity.resetStaticState();

        // A login becomes the main account when the stored account is expired or ssoFallback was
        // set in doLogin. The previous main account is read before it is replaced with QQ, so that
        // account can be cleared below.
        final boolean isMainAccount = MainAccountStore.isAccountExpired() || ssoFallback;
        final String previousMainAccount = MainAccountStore.getMainAccount();
        if (isMainAccount) {
            MainAccountStore.setMainAccount("QQ");
        }
        UserInfoHolder.getInstance().setUserInfo(userInfo, isMainAccount);

        // For an expired account, the previous platform's user info and all WebView cookies are
        // cleared ("HUAWEI" matches no branch), then the expired flag is reset.
        if (MainAccountStore.isAccountExpired()) {
            if (TextUtils.equals(previousMainAccount, "WX")) {
                loginByPlatform("WX");
            } else if (TextUtils.equals(previousMainAccount, "PHONE")) {
                loginByPlatform("PHONE");
            } else if (TextUtils.equals(previousMainAccount, "HUAWEI")){
                loginByPlatform("HUAWEI");
            }
            MainAccountStore.setAccountExpired(false);
        }

        // Stored again after the clearing above, with the same main-account flag.
        UserInfoHolder.getInstance().setUserInfo(userInfo, isMainAccount);

        // Main-account logins finish through the user-center sync, which calls onSuccess or
        // onFailed; other logins report success at once.
        if (isMainAccount) {
            MainAccountStore.setMainAccount("QQ");
            startUserCenterSync(false);
        } else {
            onLoginSuccess(userInfo);
        }
    }

    // Returns 1 if the app is not installed, 2 if installed, 3 if installed but older than versionName.
    private static int getAppStatus(String pkg, String versionName) {
        // NameNotFoundException, thrown for a missing package, is caught and leaves this initial
        // value unchanged.
        int status = 1;
        PackageManager pm = Application.getInstance().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            if (pi != null) {
                status = 2;
                if (isVersionOlder(pi.versionName,versionName)) {
                    status = 3;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Keeps only the digits of each version, pads the shorter one with trailing zeros to equal
     * length, and compares the two as longs; returns true when the installed version is smaller.
     * Against "41": "8.9.5" gives 895 vs 410, not older; "3.5" gives 35 vs 41, older; a version
     * name with no digits becomes 00 vs 41, older.
     */
    private static boolean isVersionOlder(String currentVersionName,String newFlag) {
        boolean oldFlag = true;
        String newV1 = currentVersionName.replaceAll("[^0-9]", "");
        String newV2 = newFlag.replaceAll("[^0-9]", "");
        String oldV1 = newV1.replace(".", "");
        String oldV2 = newV2.replace(".", "");
        if (oldV1.length() > oldV2.length()) {
            int dazhi = oldV1.length() - oldV2.length();
            if (dazhi == 0) {
                return false;
            }
            for (int i = 0; i < dazhi; i++) {
                oldV2 += "0";
            }
            if (Long.valueOf(oldV1) < Long.valueOf(oldV2)) {
                return oldFlag;
            }
        } else {
            if (oldV1.length() == oldV2.length()) {
                if (Long.valueOf(oldV2) > Long.valueOf(oldV1)) {
                    return oldFlag;
                }
            } else {
                int dazhi = oldV2.length() - oldV1.length();
                if (dazhi == 0) {
                    return false;
                }
                for (int i = 0; i < dazhi; i++) {
                    oldV1 += "0";
                }
                if (Long.valueOf(oldV2) > Long.valueOf(oldV1)) {
                    return oldFlag;
                }
            }
        }
        return false;
    }

    @Override
    public void login() {
        super.login();

    }

    private void prepareCookies(UserInfo info) {
        info.createCookieStr();
        info.createCookieStrForWebView();
    }

    @Override
    protected void onLoginFailed(int code, String msg) {
        // Clears QQ platform state and all cookies before the toast and the base notification.
        // Only onFailed, that is a user-center failure, leads here; SDK errors bypass this method.
        login();
        if (showFailToast) {
            TipsToast.getInstance().showError("登录失败\n请重试");
        }
        super.onLoginFailed(code, msg);
    }

    @Override
    protected void onLoginSuccess(UserInfo userInfo) {
        // The base success handling (cookies, callback, event) runs first.
        super.onLoginSuccess(userInfo);

        /* 根据缓存的action 跳转 */
        if (4 == UserInfoCache.QQUserInfoCache.getInstance().getDoWhat()) {
            ShareData data = ShareHelper.loadShareData();
            if (data != null) {
                //  缓存中这条数据不为空
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("share_data", data);
                intent.putExtras(bundle);
                intent.setClass(Application.getInstance().getApplicationContext(), QQShareActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Application.getInstance().getApplicationContext().startActivity(intent);
                UserInfoCache.QQUserInfoCache.getInstance().setDoWhat(0);
            }
        }
    }

    @Override
    public int getPlatformCode() {
        return 2;
    }

    /**
     * Called by UserCenterManager after a main-account login's sync.
     */
    @Override
    public void onSuccess() {
        onLoginSuccess(userInfo);
    }

    @Override
    public void onFailed(String msg) {
        onLoginFailed(1, msg);
    }
}
