package com.velbedex.jinri.push.oem;

import android.app.Application;

import rx.Observable;

/** A push service the app registers with: its client token and the payloads it delivers. */
public interface PushProvider {
    void register(Application application);

    Observable<String> tokenObservable();

    void unregister();

    void reregister();

    Observable<String> messageObservable();
}
