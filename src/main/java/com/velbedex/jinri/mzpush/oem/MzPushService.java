package com.velbedex.jinri.mzpush.oem;

import android.app.Application;

import com.velbedex.jinri.push.oem.PushProvider;

import rx.Observable;

/** Push on Meizu devices. The vendor push SDK is not part of the app, so it gives no token or message. */
public class MzPushService implements PushProvider {
    private static final MzPushService instance = new MzPushService();

    public static MzPushService getInstance() {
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
