/*
 * Tracks whether an article publish is in progress and broadcasts each phase on RxBus as a
 * SizeParams tagged with this class. Start posts 0 and 0, progress posts 1 with the progress
 * value, success posts 2 with 100, and failure posts 2 with -1. The flag is set by start and
 * progress. It is cleared by success, by failure, or by a LoginResultEvent of type 1 or 3.
 */
package com.velbedex.jinri.module.pubarticle;

import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.pubarticle.event.SizeParams;

import rx.functions.Action1;

public class PublishStateManager {

    private static final PublishStateManager instance = new PublishStateManager();
    private boolean publishing;

    public static PublishStateManager getInstance() {
        return instance;
    }

    private PublishStateManager() {

        // Runs once, since only the single instance is ever built. The subscription is never
        // unsubscribed.
        subscribeLoginEvents();
    }

    public void notifyStart() {
        setPublishing(true);
        RxBus.getInstance().post(new SizeParams(getClass(), 0, 0));
    }

    public void notifyProgress(int progress) {
        // A progress call alone marks the publish as running, even without notifyStart.
        setPublishing(true);
        RxBus.getInstance().post(new SizeParams(getClass(), 1, progress));
    }

    public void notifySuccess() {
        setPublishing(false);
        RxBus.getInstance().post(new SizeParams(getClass(), 2, 100));
    }

    public void notifyFailure() {
        setPublishing(false);
        RxBus.getInstance().post(new SizeParams(getClass(), 2, -1));
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    /** 订阅登录相关的事件 */
    private void subscribeLoginEvents() {
        RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(new Action1<LoginResultEvent>() {
            @Override
            public void call(LoginResultEvent event) {
                switch (event.eventType) {
                    case 1:
                    case 3:
                        setPublishing(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
