package com.velbedex.jinri.mipush.oem;

import android.app.Application;

import com.velbedex.jinri.push.oem.PushProvider;
import com.xiaomi.mipush.sdk.MiPushClient;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.PublishSubject;

public class MiPushManager implements PushProvider {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static MiPushManager instance = new MiPushManager();

    private MiPushManager() {
    }

    public static MiPushManager getInstance() {
        return instance;
    }

    private Application application;
    private rx.subjects.a_2<String> regIdSubject;
    private rx.subjects.a_2<String> aliasSubject;

    private PublishSubject<Boolean> registrationStateSubject;
    private PublishSubject<String> messageSubject;

    {
        regIdSubject = rx.subjects.a_2.ʻ_9();
        aliasSubject = rx.subjects.a_2.ʻ_9();
        // A PublishSubject delivers only to observers subscribed at emission time; earlier values
        // are not replayed.
        registrationStateSubject = PublishSubject.create();
        messageSubject = PublishSubject.create();
    }


    @Override
    public void register(Application application) {
        this.application = application;
        MiPushClient.ʻ(this.application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    @Override
    public Observable<String> tokenObservable() {
        // The action calls the client with the application saved by register, so register must run
        // before this stream is used.
        return regIdSubject
                .ʻ(new Action0() {
                    @Override
                    public void call() {
                        MiPushClient.ʻ(application);
                    }
                });
    }

    @Override
    public void unregister() {
        MiPushClient.ʽ_2(application);
    }

    @Override
    public void reregister() {
        MiPushClient.ʻ(application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    @Override
    public Observable<String> messageObservable() {
        // Fed by onAlias with the extras JSON from the receiver.
        return aliasSubject;
    }

    public Observable<String> observeMessages() {
        return messageSubject;
    }

    void onRegistrationState(boolean success) {
        registrationStateSubject.onNext(success);
    }

    void onRegId(String regId) {
        regIdSubject.onNext(regId);
    }

    void onAlias(String alias) {
        aliasSubject.onNext(alias);
    }

}
