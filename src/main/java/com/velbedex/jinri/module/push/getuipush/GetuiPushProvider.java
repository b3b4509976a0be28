/*
 * Wraps the Getui PushManager singleton behind PushProvider. register must run before the other
 * calls, because they use the app it stores. Incoming messages reach GetuiIntentService rather
 * than messageObservable.
 */
package com.velbedex.jinri.module.push.getuipush;

import android.app.Application;

import com.igexin.sdk.PushManager;
import com.velbedex.jinri.push.oem.PushProvider;

import rx.Observable;

/**
 * 个推的 {@link PushProvider} 实现.
 */
public class GetuiPushProvider implements PushProvider {

    private static GetuiPushProvider instance;

    private Application app;

    public static GetuiPushProvider getInstance() {
        if (instance == null) {
            instance = new GetuiPushProvider();
        }
        return instance;
    }

    @Override
    public void register(Application app) {
        this.app = app;
        // Initialized with the system Application singleton, not with the app argument.
        PushManager.getInstance().initialize(com.velbedex.jinri.system.Application.getInstance(), GetuiPushService.class);
        // 注册接收推送事件的IntentService
        PushManager.getInstance().registerPushIntentService(com.velbedex.jinri.system.Application.getInstance(), GetuiIntentService.class);
    }

    @Override
    public Observable<String> tokenObservable() {
        // getClientid is read once, when this method is called, and emitted as a single value;
        // later changes to the id are not pushed to subscribers.
        return Observable.just(PushManager.getInstance().getClientid(app));
    }

    @Override
    public void unregister() {
        PushManager.getInstance().turnOffPush(app);
    }

    @Override
    public void reregister() {
        PushManager.getInstance().turnOnPush(app);
    }

    @Override
    public Observable<String> messageObservable() {
        // Completes with no items, so PushController's message subscriber never fires when Getui
        // is the provider.
        return Observable.empty();
    }
}
