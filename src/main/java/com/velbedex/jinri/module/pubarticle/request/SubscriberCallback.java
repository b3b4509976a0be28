/*
 * Adapts the HTTP library's request callback to an RxJava Subscriber. A non-null result is passed
 * through the converter, emitted once and followed by completion, while an error is wrapped in an
 * HttpThrowable. Nothing is sent to the subscriber once it has unsubscribed.
 */
package com.velbedex.jinri.module.pubarticle.request;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;

import rx.Subscriber;

public class SubscriberCallback<T> implements RequestCallback {
    private Subscriber<? super T> subscriber;

    /**
     * The constructor always overwrites this default with its argument. If null is passed, results
     * are cast to T unchecked instead of being converted.
     */
    private ResultConverter converter = new PassThroughConverter();

    public SubscriberCallback(Subscriber<? super T> subscriber, ResultConverter converter) {
        this.subscriber = subscriber;
        this.converter = converter;
    }

    @Override
    public void onSuccess(ObjectHttpRequest objectHttpRequest, Object result) {
        // A null result emits nothing and leaves the subscriber uncompleted at this point.
        if (result != null) {
            if (converter != null) {
                onSuccess(converter.convert(objectHttpRequest, result));
            } else {
                onSuccess((T) result);
            }
        }
    }

    @Override
    public void onError2(ObjectHttpRequest objectHttpRequest, HttpCode httpCode, String errorMsg) {
        onError(new HttpThrowable(objectHttpRequest, httpCode, errorMsg));
    }

    @Override
    public void onStart2(ObjectHttpRequest objectHttpRequest) {
        onComplete(objectHttpRequest);
    }

    /**
     * Emits the value and completes immediately, so each request yields at most one item.
     */
    protected void onSuccess(T value) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(value);
            subscriber.onCompleted();
        }
    }

    protected void onError(HttpThrowable throwable) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onError(throwable);
        }
    }

    protected void onComplete(ObjectHttpRequest objectHttpRequest) {
        if (!subscriber.isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }

}
