/*
 * Phone-number login in two requests: sendVerifyCode asks the server to send a code and hands the
 * parsed VerifyCodeResponse to the caller's onVerifyCodeResult. doLogin then sends the phone
 * number and the code stored by setPhoneNumber and setVerifyCode. A reply with ret 0 turns its
 * token into a PhoneUserInfo, makes PHONE the main account and starts the user-center sync, whose
 * result arrives in onSuccess or onFailed. Any other ret goes back raw through onPhoneLoginResult,
 * and transport errors go through onLoginFailed, which clears phone state before notifying the
 * caller.
 */
package com.velbedex.jinri.module.login.strategy;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.account.UserInfoCache;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.PhoneUserInfo;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.pojo.PhoneLoginResponse;
import com.velbedex.jinri.module.pojo.VerifyCodeResponse;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.lang.ref.WeakReference;

public class PhoneLoginStrategy extends LoginStrategy<PhoneLoginStrategy.PhoneLoginCallback> {

    /**
     * Both fields are read only by doLogin, which uses whatever value was set last, or null if
     * none was set.
     */
    private String verifyCode;
    private String phoneNumber;

    /**
     * Replaces callbackRef, so a login still in flight will report to this callback instead. The
     * toast here covers only a failure while building or sending the request; server replies are
     * handled in VerifyCodeListener.
     */
    public void sendVerifyCode(String phone, PhoneLoginCallback callback){
        callbackRef = new WeakReference<>(callback);
        try {
            ThreadHelper.sendRequest(buildSendCodeRequest(phone), new VerifyCodeListener());
        } catch (Exception e) {
            TipsToast.getInstance().showFailure("验证码发送失败");
            e.printStackTrace();
        }
    }


    /**
     * Builds a GET request that carries the phone number as a URL parameter, requires auth and
     * does not retry. Its Parser turns the body into a VerifyCodeResponse, which
     * VerifyCodeListener.onSuccess receives as its result.
     */
    public ObjectHttpRequest buildSendCodeRequest(String phone) {
        ObjectHttpRequest request = new ObjectHttpRequest();
        request.setGzip(false);
        request.setSort("GET");
        request.setNeedAuth(true);
        request.setRetry(false);
        request.setUrl("https://api.loginservice.example/biz_nyg/nyg/user/sendVerifyCode");
        request.setPayload(new Parser() {
            @Override
            public Object parse(String response) throws Exception {
                return parseVerifyCodeResponse(response);
            }
        });



        request.addUrlParam("phoneNum", phone);
        return request;
    }

    public static VerifyCodeResponse parseVerifyCodeResponse(String response) throws Exception {
        return JSON.parseObject(response, VerifyCodeResponse.class);
    }

    /**
     * Uses the phoneNumber and verifyCode set beforehand. If building or sending throws, the
     * failure code is 3, so the base posts the ordinary failure event rather than the phone event.
     */
    @Override
    public void doLogin(Activity activity, PhoneLoginStrategy.PhoneLoginCallback callback) {
        callbackRef = new WeakReference<>(callback);
        try {
            ThreadHelper.sendRequest(buildVerifyRequest(phoneNumber, verifyCode), new LoginResponseListener());
        } catch (Exception e) {
            onLoginFailed(3, "unknownError");
            e.printStackTrace();
        }


    }

    /**
     * Same setup as the code request, except that retry keeps its default and the code is added as
     * a second URL parameter; the parsed PhoneLoginResponse goes to LoginResponseListener.
     */
    public ObjectHttpRequest buildVerifyRequest(String phone, String verifyCode) {

        ObjectHttpRequest request = new ObjectHttpRequest();
        request.setGzip(false);
        request.setSort("GET");
        request.setNeedAuth(true);
        request.setUrl("https://api.loginservice.example/biz_nyg/nyg/user/verifyCode");
        request.setPayload(new Parser() {
            @Override
            public Object parse(String response) throws Exception {
                return parsePhoneLoginResponse(response);
            }
        });



        request.addUrlParam("phoneNum", phone);
        request.addUrlParam("code", verifyCode);
        return request;
    }

    public static PhoneLoginResponse parsePhoneLoginResponse(String response) throws Exception {
        return JSON.parseObject(response, PhoneLoginResponse.class);
    }

    /**
     * Extends the common callback with the two server replies that only the phone flow produces.
     */
    public interface PhoneLoginCallback extends LoginManager.LoginCallback{
        void onVerifyCodeResult(VerifyCodeResponse response);
        void onPhoneLoginResult(PhoneLoginResponse response);
    }

    @Override
    public void login() {
        super.login();
        // Also clears the cached QQ user info; onLoginFailed calls this method, so every phone
        // failure wipes that cache too.
        UserInfoCache.QQUserInfoCache.getInstance().clear();
    }

    /**
     * Turns an accepted server token into the logged-in phone account and hands it to the
     * user-center sync, whose result ends in onSuccess or onFailed.
     */
    private void completePhoneLogin(String token) {
        try {
            userInfo = buildUserInfo(token);
        } catch (Exception e) {
            onLoginFailed(1, "解析登录态信息失败");
        }

        LoginActivity.resetStaticState();

        // The old main account is read before it is overwritten below, so when the account is
        // expired, the previous platform's user info and all cookies are cleared first; "HUAWEI"
        // matches no branch in loginByPlatform. The flag is reset afterwards, so this clearing
        // happens once.
        if (MainAccountStore.isAccountExpired()) {
            String mainAccount = MainAccountStore.getMainAccount();
            if (TextUtils.equals(mainAccount, "QQ")) {
                loginByPlatform("QQ");
            } else if (TextUtils.equals(mainAccount, "WX")){
                loginByPlatform("WX");
            } else if (TextUtils.equals(mainAccount, "HUAWEI")){
                loginByPlatform("HUAWEI");
            }
            MainAccountStore.setAccountExpired(false);
        }
        MainAccountStore.setMainAccount("PHONE");
        // Stored with the main-account flag true before the sync starts; the sync sends this same
        // userInfo field.
        UserInfoHolder.getInstance().setUserInfo(userInfo, true);
        startUserCenterSync(true);
    }

    /**
     * The token serves as uin, access token and cookie string. The display name is the fixed
     * prefix plus the token's last four characters when the token is longer than four: the token
     * "abcdef1234" gives the prefix followed by "1234", while a null or four-character token keeps
     * the bare prefix.
     */
    private UserInfo buildUserInfo(String token) throws Exception {
        PhoneUserInfo info = new PhoneUserInfo();
        info.setUin(token);
        info.setAccessToken(token);
        String name = "今日最佳网友";
        if (null != token && token.length() > 4) {
            name = name + token.substring(token.length() - 4);
        }
        info.setName(name);
        info.setCookieStr(token);
        return info;
    }

    @Override
    public int getPlatformCode() {
        return 5;
    }

    /**
     * Called by UserCenterManager after startUserCenterSync has registered this strategy.
     */
    @Override
    public void onSuccess() {
        onLoginSuccess(userInfo);
    }

    @Override
    public void onFailed(String msg) {
        onLoginFailed(1, msg);
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Clears phone state and cookies first, shows the error toast if enabled, then lets the base
     * class notify the caller and post the event.
     */
    @Override
    protected void onLoginFailed(int code, String msg) {
        login();
        if (showFailToast) {
            TipsToast.getInstance().showError("登录失败\n请重试");
        }
        super.onLoginFailed(code, msg);
    }

    /**
     * Handles the result of the code request: success hands the VerifyCodeResponse to the caller,
     * while an error only shows a toast and leaves login state untouched.
     */
    class VerifyCodeListener implements RequestCallback {

        @Override
        public void onStart2(ObjectHttpRequest request) {
            TipsToast.getInstance().showFailure("验证码发送失败");
        }

        @Override
        public void onSuccess(ObjectHttpRequest request, Object result) {
            if (null != callbackRef) {
                PhoneLoginCallback callback = callbackRef.get();
                if (null != callback) {
                    // The cast holds because the request's Parser returns a VerifyCodeResponse.
                    VerifyCodeResponse response = (VerifyCodeResponse) result;
                    callback.onVerifyCodeResult(response);
                }
            }
        }

        @Override
        public void onError2(ObjectHttpRequest request, HttpCode code, String msg) {
            TipsToast.getInstance().showFailure("验证码发送失败");
        }
    }

    class LoginResponseListener implements RequestCallback {

        @Override
        public void onStart2(ObjectHttpRequest request) {

        }

        @Override
        public void onSuccess(ObjectHttpRequest request, Object result) {
            // A null parsed result is ignored: no callback runs and no event is posted.
            if (null != result) {

                PhoneLoginResponse response = (PhoneLoginResponse) result;
                // ret 0 means the server accepted the code; any other value is passed raw to
                // onPhoneLoginResult, without clearing state or posting an event.
                if (response.ret == 0) {
                    completePhoneLogin(response.token);
                } else if (null != callbackRef) {
                    PhoneLoginCallback callback = callbackRef.get();
                    if (null != callback) {
                        callback.onPhoneLoginResult(((PhoneLoginResponse) result));
                    }
                }
            }
        }

        @Override
        public void onError2(ObjectHttpRequest request, HttpCode code, String msg) {
            // The HTTP code's native int becomes the failure code, so a native value of 2 makes
            // the base post the phone event instead of the failure event.
            onLoginFailed(code.getNativeInt(), msg);
        }
    }
}
