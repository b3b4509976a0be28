/*
 * Sends the WeChat auth request after checking, in order, that WeChat is installed and that its
 * support level is high enough for the requested strategy. Each failed check shows a toast and
 * sends nothing. The strategy string travels as the request state. When a response arrives, the
 * helper passes it to the login provider held by LoginManager, and installs a new
 * WeixinLoginPresenter as provider when the current one cannot take it.
 */
package com.velbedex.jinri.wxapi.share;

import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.strategy.LoginStrategy;
import com.velbedex.jinri.module.login.strategy.WeixinLoginPresenter;
import com.velbedex.jinri.utils.tips.TipsToast;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXAuthHelper {
    private IWXAPI api;
    private AuthCallback callback;

    public interface AuthCallback {
        void onAuthResult(SendAuth.Resp resp);
    }

    WXAuthHelper(IWXAPI api) {
        this.api = api;
    }

    /**
     * 请求授权
     */
    void requestAuth(String loginStrategy) {

        if (!api.isWXAppInstalled()) {
            TipsToast.getInstance().showHappy("对不起，您尚未安装微信客户端");
            return;
        }

        int supportApi = api.getWXAppSupportAPI();
        // A level of zero is checked before the version checks, so it gets the launch-failure
        // message rather than a version message.
        if (supportApi == 0) {
            TipsToast.getInstance().showHappy("微信启动失败\n请检查您的微信权限或者手动启动微信以后再试");
            return;
        }

        // Only these two strategies need the higher threshold. For example, a level between the
        // two thresholds rejects "do_weixin_auth_and_other" but lets "only_get_oauth" through.
        if (("get_oauth_then_go_server_share_circile".equals(loginStrategy) || "do_weixin_auth_and_other".equals(loginStrategy))
                && supportApi < 0x21020001) {
            TipsToast.getInstance().showHappy("微信版本过低\n不支持分享到朋友圈");
            return;
        }

        if (supportApi < 0x21010001) {
            TipsToast.getInstance().showHappy("微信版本过低\n不支持快速登录");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_timeline";
        req.state = loginStrategy;
        api.sendReq(req);
    }

    /**
     * 处理授权结果
     */
    void onAuthResp(SendAuth.Resp resp) {
        // Resolved again on every response, so a provider change between request and response is
        // honored.
        ensureCallback();
        callback.onAuthResult(resp);
    }

    private void ensureCallback() {
        LoginStrategy strategy = LoginManager.getInstance().getProvider();
        if (!(strategy instanceof AuthCallback)) {
            // The new presenter is registered as provider, so the next lookup finds it and reuses
            // it.
            callback = new WeixinLoginPresenter();
            LoginManager.getInstance().setProvider((WeixinLoginPresenter) callback);
        } else {
            callback = ((AuthCallback) strategy);
        }
    }
}
