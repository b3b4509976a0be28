/*
 * Connects the Xiaomi push SDK to Rx streams for the whole process. register stores the
 * Application and starts SDK registration. MiPushMessageReceiver, in the same package, pushes SDK
 * callbacks into subjects through the package-private on* methods. Subscribers to tokenObservable
 * get the latest registration id, and messageObservable carries the extras of clicked
 * notifications as JSON.
 */
package com.velbedex.jinri.mipush.oem;

import android.app.Application;

import com.velbedex.jinri.push.oem.PushProvider;
import com.xiaomi.mipush.sdk.MiPushClient;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class MiPushManager implements PushProvider {
    /**
     * The instance is created eagerly when the class loads, so the subjects below exist before any
     * receiver callback arrives.
     */
    private static MiPushManager instance = new MiPushManager();

    private MiPushManager() {
    }

    public static MiPushManager getInstance() {
        return instance;
    }

    private Application application;
    /**
     * A BehaviorSubject replays its latest value to each new subscriber, so a late subscriber
     * still sees an id or payload that was already emitted. The PublishSubjects pass on only
     * values emitted after subscription.
     */
    private BehaviorSubject<String> regIdSubject;
    private BehaviorSubject<String> aliasSubject;

    private PublishSubject<Boolean> registrationStateSubject;
    private PublishSubject<String> messageSubject;

    {
        regIdSubject = BehaviorSubject.create();
        aliasSubject = BehaviorSubject.create();
        registrationStateSubject = PublishSubject.create();
        messageSubject = PublishSubject.create();
    }


    @Override
    public void register(Application application) {
        this.application = application;
        MiPushClient.registerPush(this.application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    @Override
    public Observable<String> tokenObservable() {
        // Each subscription asks the SDK for the id again, but the value reaches subscribers only
        // through onRegId. register must have run first so that application is set.
        return regIdSubject
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        MiPushClient.getRegId(application);
                    }
                });
    }

    @Override
    public void unregister() {
        MiPushClient.unregisterPush(application);
    }

    @Override
    public void reregister() {
        MiPushClient.registerPush(application, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
    }

    @Override
    public Observable<String> messageObservable() {
        // This subject is fed by onAlias, which the receiver calls with the extras of a clicked
        // notification.
        return aliasSubject;
    }

    public Observable<String> observeMessages() {
        return messageSubject;
    }

    /**
     * The receiver calls this with true after a successful register command and with false after a
     * successful unregister command.
     */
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
