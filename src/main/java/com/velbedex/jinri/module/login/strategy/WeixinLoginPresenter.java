/*
 * Logs a user in with WeChat. doLogin opens the WeChat entry activity, onAuthResult receives the
 * SDK's authorization result, and on success the auth code is exchanged through a login service
 * for an OAuth token. After that, the WeChat userinfo endpoint is queried. The two requests run
 * one after the other through ThreadHelper: OauthCallback creates the userInfo object from the
 * token, and UserInfoCallback then adds the profile, so fillFromOauth must run before
 * fillFromUserInfo. The finished user is stored in UserInfoHolder and is then either synced with
 * the user center or reported through onLoginSuccess, which may also send a pending share.
 * Failures clear the cached WeChat data unless the user cancelled.
 */
package com.velbedex.jinri.module.login.strategy;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.account.UserInfoCache;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.model.WXUserInfo;
import com.velbedex.jinri.module.pojo.WeiXinUserInfo;
import com.velbedex.jinri.module.pojo.WeixinOAuth;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.PropertiesSafeWrapper;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.velbedex.jinri.wxapi.WXEntryLauncher;
import com.velbedex.jinri.wxapi.share.WXApiManager;
import com.velbedex.jinri.wxapi.share.WXAuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 微信登录：授权后换取 token，再拉取微信用户资料
 */

public class WeixinLoginPresenter extends LoginStrategy<WeixinLoginPresenter.WeixinLoginView> implements WXAuthHelper.AuthCallback {
    /**
     * Sent as the appid parameter of the userinfo request.
     */
    private static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";

    /**
     * Keeps the view through a WeakReference and launches the entry activity. An auto login, which
     * is cleared after one use, passes the login type and marks the request as for sharing. A
     * manual login passes 32, the same value onLoginSuccess checks to skip the share replay.
     */
    @Override
    public void doLogin(Activity activity, WeixinLoginView callback) {
        this.callbackRef = new WeakReference<>(callback);
        Intent intent = new Intent();
        intent.setClass(activity, WXEntryLauncher.getEntryActivity());
        if (isAutoLogin()) {
            setAutoLogin(false);
            intent.putExtra("velbedex_do_something_with_weixin", getLoginType());
            intent.putExtra("velbedex_login_for_share_weixin", true);
        } else {
            intent.putExtra("velbedex_do_something_with_weixin", 32);
            intent.putExtra("velbedex_login_for_share_weixin", false);
        }
        activity.startActivity(intent);
        if (DisplayUtils.isDebug()) {
        }
    }

    @Override
    public void login() {
        super.login();
        UserInfoCache.QQUserInfoCache.getInstance().clear();
    }

    /**
     * Maps the SDK errCode: OK continues the flow, while cancel, denied and any other code end it
     * with failure codes 2, 1 and 3.
     */
    @Override
    public void onAuthResult(SendAuth.Resp response) {
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                handleAuthSuccess(response);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                onAuthCancel();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                onAuthDenied();
                break;
            default:
                onAuthUnknownError();
                break;
        }
    }

    /**
     * Notifies the view first. The code is exchanged only for the three known state strings, after
     * LoginActivity's static state is reset. Any other state stops after onLoggedIn.
     */
    private void handleAuthSuccess(SendAuth.Resp response) {
        if (callbackRef != null) {
            WeixinLoginView loginView = callbackRef.get();
            if (loginView != null) {
                loginView.onLoggedIn();
            }
        }
        if (response.state != null && ("do_weixin_auth_and_other".equals(response.state) || "only_get_oauth".equals(response.state) || "get_oauth_then_go_server_share_circile".equals(response.state))) {
            if (DisplayUtils.isDebug()) {
            }
            LoginActivity.resetStaticState();
            fetchOauthToken(response.code);
        }
    }

    private void onAuthDenied() {
        if (showFailToast) {
            TipsToast.getInstance().showFailure("微信授权失败\n请重新登录");
        }
        onLoginFailed(1, "AuthDenied");
    }

    /**
     * Code 2 marks a user cancel, which onLoginFailed treats as keeping the cached WeChat data.
     */
    private void onAuthCancel() {
        if (showFailToast) {
            TipsToast.getInstance().showFailure("用户取消登录");
        }
        onLoginFailed(2, "AuthUserCancel");
    }

    private void onAuthUnknownError() {
        if (showFailToast) {
            TipsToast.getInstance().showError("微信登录失败\n建议您换一种登录方式");
        }
        onLoginFailed(3, "unknownError");
    }

    /**
     * An empty code sends no request and reports no failure.
     */
    private void fetchOauthToken(String code) {
        if (!TextUtils.isEmpty(code)) {
            final ObjectHttpRequest request = buildOauthRequest(code);
            ThreadHelper.sendRequest(request, new OauthCallback());
        }
    }

    /**
     * A GET with gzip off. Its parser returns parseOauth's result, so OauthCallback receives a
     * WeixinOAuth or null.
     */
    public ObjectHttpRequest buildOauthRequest(String code) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setSort("GET");
        request.setGzip(false);
        request.setUrl("http://www.login-service.example/biz_nyg/nyg/user/getWxLogin");
        request.setListener(new Parser<WeixinOAuth>() {
            @Override
            public WeixinOAuth parse(String result) throws Exception {
                return parseOauth(result);
            }
        });

        request.addUrlParam("code", code);
        request.addUrlParam("grant_type", "authorization_code");
        return request;
    }

    /**
     * Expects ret, errmsg and an info object whose base_info field holds a JSON string. Only ret
     * "0" with a non-empty base_info yields an object; for example, ret "1" yields null. A missing
     * info object throws inside the try and, like malformed JSON, gives null.
     */
    public static WeixinOAuth parseOauth(String result) {
        try {
            WeixinOAuth info = null;
            JSONObject json = new JSONObject(result);
            String ret = json.optString("ret");
            String errmsg = json.optString("errmsg");
            String infoStr = json.optJSONObject("info").optString("base_info");
            if ("0".equals(ret) && !TextUtils.isEmpty(infoStr)) {
                info = JSON.parseObject(infoStr, WeixinOAuth.class);
            }
            return info;
        } catch (Exception e) {
        }
        return null;
    }

    private void fetchWxUserInfo(String openId, String accessToken) {
        ObjectHttpRequest request = buildUserInfoRequest(WEIXIN_APPID, openId, accessToken);
        ThreadHelper.sendRequest(request, new UserInfoCallback());
    }

    /**
     * Queries WeChat's userinfo endpoint with appid, openid and access_token as URL parameters,
     * and parses the body into WeiXinUserInfo.
     */
    public static ObjectHttpRequest buildUserInfoRequest(String appId, String openId, String accessToken) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setSort("GET");

        request.setListener(new Parser<WeiXinUserInfo>() {
            @Override
            public WeiXinUserInfo parse(String result) throws Exception {
                return parseUserInfo(result);
            }
        });
        request.setGzip(false);

        request.setUrl("https://api.weixin.qq.com/sns/userinfo");
        request.addUrlParam("appid", appId);
        request.addUrlParam("openid", openId);
        request.addUrlParam("access_token", accessToken);
        request.setSkipParams(true);
        return request;
    }

    public static WeiXinUserInfo parseUserInfo(String result) {
        return JSON.parseObject(result, WeiXinUserInfo.class);
    }

    /**
     * Creates a new WXUserInfo, replacing any earlier one, and records the tokens, the openid as
     * uin and the unionid. expires_in goes through parseLongOrZero, so a missing or non-numeric
     * value gives 0.
     */
    private UserInfo fillFromOauth(WeixinOAuth oAuth) {
        userInfo = new WXUserInfo();
        this.userInfo.setAccessToken(oAuth.getAccess_token());
        this.userInfo.setRefreshToken(oAuth.getRefresh_token());
        this.userInfo.setExpiresTime(StringUtils.parseLongOrZero(oAuth.getExpires_in()));
        this.userInfo.setUin(oAuth.getOpenid());
        this.userInfo.setUnionid(oAuth.getUnionid());
        return userInfo;
    }

    /**
     * Adds profile fields to the object created by fillFromOauth, and sets the uin again from the
     * profile's openid.
     */
    private UserInfo fillFromUserInfo(WeiXinUserInfo userInfo) {
        this.userInfo.setName(userInfo.getNickname());
        this.userInfo.setHeadurl(userInfo.getHeadimgurl());
        this.userInfo.setUin(userInfo.getOpenid());
        this.userInfo.setSex(userInfo.getSex());
        this.userInfo.setCity(userInfo.city);
        this.userInfo.setProvince(userInfo.province);
        this.userInfo.setCountry(userInfo.country);
        return this.userInfo;
    }

    @Override
    public void onSuccess() {
        onLoginSuccess(this.userInfo);
    }

    /**
     * An AuthCallback failure is reported with code 1, so the cached WeChat data is cleared.
     */
    @Override
    public void onFailed(String platform) {
        onLoginFailed(1, "onMyInfoRecvError");
    }

    /**
     * Checks the token response in order: wrong type (including null from parseOauth), then
     * errcode, then access token, then openid. The first check that fails reports code 1 and stops
     * the flow.
     */
    class OauthCallback implements RequestCallback {

        @Override
        public void onStart2(ObjectHttpRequest req) {
            onLoginFailed(2, "OauthHttpDataResponse cancel");
        }

        @Override
        public void onError2(ObjectHttpRequest req, HttpCode err, String errMsg) {
            onLoginFailed(1, "OauthHttpDataResponse error:" + errMsg);
        }

        @Override
        public void onSuccess(ObjectHttpRequest req, Object object) {
            if (!(object instanceof WeixinOAuth)) {
                onLoginFailed(1, "WX wxsso result == null");
                return;
            }
            WeixinOAuth oAuth = (WeixinOAuth) object;
            if (!TextUtils.isEmpty(oAuth.getErrcode())) {
                onLoginFailed(1, oAuth.getErrmsg());
                return;
            }
            if (TextUtils.isEmpty(oAuth.getAccess_token())) {
                onLoginFailed(1, "WX wxsso access_token empty");
                return;
            }
            if (TextUtils.isEmpty(oAuth.getOpenid())) {
                onLoginFailed(1, "WX wxsso openid empty");
                return;
            }
            if (DisplayUtils.isDebug()) {
            }

            // The token data has to be stored before the profile request, because fillFromUserInfo
            // writes into the object created here.
            fillFromOauth(oAuth);
            fetchWxUserInfo(oAuth.getOpenid(),  oAuth.getAccess_token());
        }
    }

    class UserInfoCallback implements RequestCallback {
        WeiXinUserInfo userInfo;

        @Override
        public void onStart2(ObjectHttpRequest req) {
        }

        @Override
        public void onError2(ObjectHttpRequest req, HttpCode err, String errMsg) {
            if (showFailToast) {
                TipsToast.getInstance().showError(errMsg);
            }
            // The HTTP error's native code is forwarded as the login failure code.
            onLoginFailed(err.getNativeInt(), errMsg);
            new PropertiesSafeWrapper()
                    .put("msg", errMsg);
        }

        @Override
        public void onSuccess(ObjectHttpRequest req, Object object) {
            if (!(object instanceof WeiXinUserInfo)) {
                onLoginFailed(1, "GetWeiXinUserInfoResponse user info empty");
                return;
            }
            if (DisplayUtils.isDebug()) {
            }

            userInfo = (WeiXinUserInfo) object;
            fillFromUserInfo(userInfo);

            // whether to sync
            boolean isToSync = (MainAccountStore.isAccountExpired() || !LoginStrategy.isLoginEnabled() || forceRelogin);
            // When the main account has expired, the previous main account (QQ, PHONE or HUAWEI)
            // is logged in again by platform, and the flag is cleared. isToSync was computed
            // before this, so it stays true in that case.
            if (MainAccountStore.isAccountExpired()) {
                String mainAccount = MainAccountStore.getMainAccount();
                if (TextUtils.equals(mainAccount, "QQ")) {
                    loginByPlatform("QQ");
                } else if (TextUtils.equals(mainAccount, "PHONE")) {
                    loginByPlatform("PHONE");
                } else if (TextUtils.equals(mainAccount, "HUAWEI")) {
                    loginByPlatform("HUAWEI");
                }
                MainAccountStore.setAccountExpired(false);
            }

            // Saves the user and the time of the refresh token. When syncing, WeChat becomes the
            // main account and completion goes through startUserCenterSync instead of a direct
            // onLoginSuccess.
            UserInfoHolder.getInstance().setUserInfo(WeixinLoginPresenter.this.userInfo, isToSync);
            UserInfoCache.WXUserInfoCache.getInstance().saveRefreshTokenTimeStamp(System.currentTimeMillis());
            if (isToSync) {
                MainAccountStore.setMainAccount("WX");
                startUserCenterSync(false);
            } else {
                onLoginSuccess(WeixinLoginPresenter.this.userInfo);
            }
        }
    }

    /**
     * After the base handling, a login that was not started with doWhat 32 replays the stored
     * ShareData through WXApiManager, passing doWhat to sendShare. Nothing is sent if no share
     * data is stored.
     */
    @Override
    protected void onLoginSuccess(UserInfo userInfo) {
        super.onLoginSuccess(userInfo);
        if (32 != UserInfoCache.WXUserInfoCache.getInstance().getDoWhat()) { //微信登录不做分享回调
            ShareData wxShareData = ShareHelper.loadShareData();
            if (wxShareData != null) {
                WXApiManager.getInstance().setShareData(wxShareData);
                WXApiManager.getInstance().sendShare(UserInfoCache.WXUserInfoCache.getInstance().getDoWhat());
            }
        }
    }

    /**
     * Code 2, a user cancel from onAuthCancel, keeps the cached WeChat data; every other code
     * clears it before the base handling runs.
     */
    @Override
    protected void onLoginFailed(int errorCode, String msg) {
        if (errorCode != 2) {
            UserInfoCache.WXUserInfoCache.getInstance().clear();
        }
        super.onLoginFailed(errorCode, msg);
    }



    @Override
    public int getPlatformCode() {
        return 3;
    }

    /**
     * Adds onLoggedIn, which is called as soon as authorization succeeds, before the token and
     * profile are fetched.
     */
    public interface WeixinLoginView extends LoginManager.LoginCallback {

        void onLoggedIn();
    }
}
