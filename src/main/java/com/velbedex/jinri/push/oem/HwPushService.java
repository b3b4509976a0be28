package com.velbedex.jinri.push.oem;

import android.app.Application;

import rx.Observable;

/** Push on Huawei devices. The vendor push SDK is not part of the app, so it gives no token or message. */
public class HwPushService implements PushProvider {
    private static final HwPushService instance = new HwPushService();

    public static HwPushService getInstance() {
        return instance;
    }

    @Override
    public void register(Application application) {
    }

    @Override
    public Observable<String> tokenObservable() {
        return Observable.empty();
    }

    @Override
    public void unregister() {
    }

    @Override
    public void reregister() {
    }

    @Override
    public Observable<String> messageObservable() {
        return Observable.empty();
    }
}
