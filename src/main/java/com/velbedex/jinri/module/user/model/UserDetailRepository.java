/*
 * Loads one user's details over the network as a shared Rx stream. getUserDetail builds a deferred
 * observable once. Each upstream subscription creates a fresh request and a
 * DetailRequestSubscriber, which sends the request through ThreadHelper and turns its callbacks
 * into onNext, onError and onCompleted. share lets concurrent subscribers reuse one in-flight
 * request, while a subscriber arriving after the stream has finished triggers a new request.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.thread.ThreadHelper;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

public class UserDetailRepository {
    private final String userId;
    /**
     * Created lazily on the first getUserDetail call and reused for every later call.
     */
    private Observable<UserDetailInfo> observable;

    public UserDetailRepository(String userId) {
        this.userId = userId;
    }

    public Observable<UserDetailInfo> getUserDetail() {
        if (observable == null) {
            // defer builds a new request and a new DetailRequestSubscriber per upstream
            // subscription, so no run reuses a subscriber that has already finished.
            observable = Observable.defer(new Func0<Observable<UserDetailInfo>>() {
                @Override
                public Observable<UserDetailInfo> call() {
                    return createDetailObservable();
                }

                public Observable<UserDetailInfo> createDetailObservable() {
                    return Observable.create(new DetailRequestSubscriber<UserDetailInfo>(buildDetailRequest()));
                }
            }).share();
        }
        return observable;
    }

    /**
     * Bridges the callback-based HTTP client to Rx: it is both the OnSubscribe that starts the
     * request and the callback that receives its result. It keeps only the latest subscriber, so
     * one instance serves a single subscription.
     */
    private class DetailRequestSubscriber<T> implements RequestCallback, Observable.OnSubscribe<T> {
        private ObjectHttpRequest request;
        private Subscriber<? super T> subscriber;

        private DetailRequestSubscriber(ObjectHttpRequest request) {
            this.request = request;
        }

        @Override
        public void call(Subscriber<? super T> subscriber) {
            subscribe(subscriber);
        }

        public void subscribe(Subscriber<? super T> subscriber) {
            // OnSubscribe方法延后调用，在subscribe时才调用。
            this.subscriber = subscriber;
            ThreadHelper.sendRequest(request, this);
        }

        @Override
        public void onSuccess(ObjectHttpRequest request, Object object) {
            try {
                // The parser's result is emitted as T; any exception thrown while delivering it is
                // routed to onError instead of escaping the callback.
                subscriber.onNext((T) object);
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }

        @Override
        public void onError(ObjectHttpRequest request, HttpCode code, String msg) {
            // The HTTP code and message are dropped, so subscribers only see a generic
            // IOException.
            subscriber.onError(new IOException("network error"));
        }

        @Override
        public void onFinish(ObjectHttpRequest request) {
            subscriber.onCompleted();
        }
    }

    private ObjectHttpRequest buildDetailRequest() {
        ObjectHttpRequest request = new ObjectHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        request.setUrl("https://api.server.example/biz_nyg/nyg/getUserDetail");

        request.addUrlParam("user", userId);

        request.setPayload(new Parser() {
            @Override
            public Object parse(String body) throws Exception {
                UserDetailInfo userDetailInfo = UserDetailInfo.fromJson(body);
                if (userDetailInfo != null && userDetailInfo.userInfo != null) {
                    // Stamps the requested id onto the parsed profile; this is skipped when the
                    // body parses to null or has no userInfo.
                    userDetailInfo.userInfo.uid = userId;
                }
                return userDetailInfo;
            }
        });

        // Logs the URL parameters, including the user id, through the upload logger.
        UploadLogger.logInfo("user_center_repository", "detail request params:" + request.getUrlParams());
        return request;
    }
}
