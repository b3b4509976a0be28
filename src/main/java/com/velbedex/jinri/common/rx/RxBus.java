/*
 * Process-wide event bus: post pushes any non-null object into one serialized PublishSubject,
 * toObservable filters that stream by class and delivers matches on the Android main thread, and
 * removeSticky takes an entry out of a class-keyed map.
 */
package com.velbedex.jinri.common.rx;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A singleton bus for sending events
 */
public class RxBus {

    private static final class BusHolder {
        private static final RxBus instance = new RxBus();
    }

    public static RxBus getInstance() {
        return BusHolder.instance;
    }


    private final rx.subjects.Subject<Object, Object> bus;

    private final ConcurrentHashMap<Class<?>, Object> stickyEvents;

    public RxBus() {
        // toSerialized method made bus thread safe
        bus = PublishSubject.create().toSerialized();
        stickyEvents = new ConcurrentHashMap<>();
    }

    public void post(Object event) {
        if (event != null) { bus.onNext(event); }
    }

    /**
     * Returns an observable of the posted events of the given type
     */
    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType keeps instances of the class and its subclasses; the unbounded buffer holds
        // events while the main thread is busy, and a PublishSubject gives subscribers only events
        // posted after they subscribe.
        return bus.ofType(eventType)
                  .onBackpressureBuffer()
                  .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public <T> T removeSticky(Class<T> eventType) {
        synchronized (stickyEvents) {
            // Class.cast returns null when no entry is stored for the type.
            return eventType.cast(stickyEvents.remove(eventType));
        }
    }
}
