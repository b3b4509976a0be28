/*
 * Lazily created singleton that wraps one WeChat API object, registered and queried for its
 * support level once at construction. Intents from WeChat entry activities go to a single event
 * handler. That handler routes auth responses, card responses and all other responses to the auth,
 * card and share helpers. Each helper is built on first use and reused for the singleton's
 * lifetime with the same API object. The caller sets share data and context as shared state, and
 * setShareData must come before sendShare to take effect.
 */
package com.velbedex.jinri.wxapi.share;

import android.content.Context;
import android.content.Intent;

import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信管理器，负责处理腾讯事件分发
 */
public class WXApiManager {
    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private volatile static WXApiManager instance;
    private IWXAPI wxApi;
    private IWXAPIEventHandler eventHandler;
    private Context context;

    private WXAuthHelper authHandler;
    private WXShareSender shareHandler;
    private WXResponseDispatcher cardHandler;

    /**
     * Cached once; isAuthSupported reads this value, while WXAuthHelper queries the level again on
     * each request.
     */
    private int supportApi;

    private ShareData shareData;
    public void setShareData(ShareData mShareData) {
        shareData = mShareData;
    }

    private WXApiManager() {
        wxApi = WXAPIFactory.createWXAPI(Application.getInstance(), "YOUR_WEIXIN_APP_ID");
        wxApi.registerApp("YOUR_WEIXIN_APP_ID");
        eventHandler = createEventHandler();
        supportApi = wxApi.getWXAppSupportAPI();
    }

    public static WXApiManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // waiting threads from both constructing one.
        if (instance == null) {
            synchronized (WXApiManager.class) {
                if (instance == null) {
                    instance = new WXApiManager();
                }
            }
        }
        return instance;
    }

    /**
     * 保存上下文并将微信回调交给事件处理器
     *
     * @param context 上下文
     * @param intent  微信回调的 intent
     */
    public void handleIntent(Context context, Intent intent) {
        // Replaced on each call, so it refers to the last component that passed an intent.
        this.context = context;
        wxApi.handleIntent(intent, eventHandler);
    }

    public void clearContext() {
        this.context = null;
    }

    private IWXAPIEventHandler createEventHandler() {
        return new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                try {
                    // Only these two request types are handled; any other type is ignored.
                    // Throwable is caught so a failed cast does not escape into the SDK dispatch.
                    switch (req.getType()) {
                        case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                            onGetMessageReq();
                            break;
                        case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                            onShowMessage((ShowMessageFromWX.Req) req);
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResp(BaseResp resp) {
                // Checked in this order; any response that is neither auth nor card, whatever its
                // type, goes to the share helper.
                if (resp instanceof SendAuth.Resp) {    // 授权回调
                    handleAuthResp((SendAuth.Resp) resp);
                } else if (resp instanceof AddCardToWXCardPackage.Resp) {
                    handleCardResp((AddCardToWXCardPackage.Resp) resp);
                } else {   // 分享回调
                    handleBaseResp(resp);
                }

            }
        };
    }

    private void onGetMessageReq() {

    }

    private void onShowMessage(ShowMessageFromWX.Req req) {

    }

    public boolean isWeixinInstalled() {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 是否支持微信快速登录
     */
    public boolean isAuthSupported() {
        // Uses the same threshold as the quick-login check in WXAuthHelper, but against the cached
        // level.
        return supportApi >= 0x21010001;
    }

    public void startAuth(String loginStrategy) {
        ensureAuthHandler();
         // The same helper instance handles this request and the later response.
         authHandler.requestAuth(loginStrategy);
    }

    public void sendShare(int action) {
        ensureShareHandler();
        // Copied at each send, so a later setShareData only affects the next send.
        shareHandler.setShareData(shareData);
        shareHandler.share(action);
    }

    private void handleAuthResp(SendAuth.Resp resp) {
        ensureAuthHandler();
        authHandler.onAuthResp(resp);
    }

    private void handleBaseResp(BaseResp resp) {
        ensureShareHandler();
        shareHandler.onResp(resp);
    }

    /**
     * 微信返回加入微信卡包结果
     *
     * @param response 结果
     */
    private void handleCardResp(AddCardToWXCardPackage.Resp response) {
        ensureCardHandler();
        cardHandler.dispatchResult(response);
    }

    private void ensureShareHandler() {
        if (shareHandler == null) {
            shareHandler = new WXShareSender(wxApi);
        }
    }

    private void ensureAuthHandler() {
        if (authHandler == null) {
            authHandler = new WXAuthHelper(wxApi);
        }
    }

    private void ensureCardHandler() {
        if (cardHandler == null) {
            cardHandler = new WXResponseDispatcher(wxApi);
        }
    }
}
