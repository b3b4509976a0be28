/*
 * Sends follow and unfollow requests and keeps SubscribeCache in step with confirmed answers. Each
 * answer, good or bad, is posted as a FollowEvent on RxBus. While one request is out,
 * requestInFlight makes follow and unfollow return false. A follow asked for while logged out is
 * stored as pending and the login screen opens. A LoginResultEvent of type 1 later replays that
 * follow, and the user's list is re-fetched once the replay is answered. The single instance is
 * created lazily through a holder class and listens to RxBus login results for as long as the
 * process lives.
 */
package com.velbedex.jinri.module.subscribe;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.tips.TipsToast;

import rx.Subscription;

public class SubscribeManager {

    /**
     * Kept as a field, but nothing here unsubscribes it.
     */
    protected Subscription loginSubscription;
    protected SubscribeCache userSubscriptions;
    /**
     * Target of a follow change asked for while logged out, with pendingFollowIsFollow as its
     * direction. Null means nothing is waiting to be replayed.
     */
    protected String pendingFollowId;
    protected boolean pendingFollowIsFollow;
    /**
     * Set only while a follow request is out. It is checked by follow and unfollow, but not by the
     * login replay.
     */
    private boolean requestInFlight;

    private static class InstanceHolder {
        /**
         * Created by the JVM on first use of getInstance, because class initialization runs once
         * and is thread-safe.
         */
        private static SubscribeManager instance = new SubscribeManager();
    }


    public static SubscribeManager getInstance() {
        return InstanceHolder.instance;
    }

    private SubscribeManager() {
        registerLoginListener();
        this.userSubscriptions = new SubscribeCache();
    }

    public void registerLoginListener() {
        rx.functions.Action1 action1 = new rx.functions.Action1() {
            @Override
            public void call(Object object) {
                onLoginResult((LoginResultEvent) object);
            }

            public void onLoginResult(LoginResultEvent event) {
                // Type 1 replays or refreshes, 3 calls onLoginFailed, and 5 discards the pending
                // follow. Any other type is ignored.
                switch (event.eventType) {
                    case 1:
                        onLoginSucceeded();
                        break;
                    case 3:
                        onLoginFailed();
                        break;
                    case 5:
                        pendingFollowId = null;
                        break;
                }
            }
        };
        loginSubscription = RxBus.getInstance().toObservable(LoginResultEvent.class)
                .subscribe(action1);
    }

    protected void onLoginSucceeded() {
        // With a follow to replay, the user's list is fetched once that follow is answered, so a
        // list read before the follow reached the server can't drop it from the cache.
        if (TextUtils.isEmpty(pendingFollowId) || !requestFollowChange(pendingFollowId, pendingFollowIsFollow, true)) {
            pendingFollowId = null;
            userSubscriptions.refresh();
        }
    }

    private void refreshAfterReplay(String followId) {
        // Only the answer to the replayed follow triggers the refresh. Answers for other ids leave
        // the pending id in place.
        if (followId.equals(pendingFollowId)) {
            pendingFollowId = null;
            userSubscriptions.refresh();
        }
    }

    protected void onLoginFailed() {
    }

    protected void openLoginScreen() {
        Intent intent = new Intent(Application.getInstance(), LoginActivity.class);
        intent.putExtra("com.velbedex.jinri.login_from", 0);
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.getInstance().startActivity(intent);
    }

    public synchronized void refreshSubscriptions() {
        userSubscriptions.refresh();
    }

    /**
     * True means a request went out or the login screen opened... no, only that a request went
     * out. False means it was blocked, offline, or sent to login, and only the result event
     * reports success.
     */
    public synchronized boolean follow(String followId) {
        if (requestInFlight || TextUtils.isEmpty(followId)) {
            return false;
        }
        return requestFollowChange(followId, true, true);
    }

    public synchronized boolean unfollow(String followId) {
        if (requestInFlight || TextUtils.isEmpty(followId)) {
            return false;
        }
        return requestFollowChange(followId, false, true);
    }

    public boolean isFollowing(String followId) {
        return userSubscriptions.isSubscribed(followId);
    }

    /**
     * Returns true only when the HTTP request was sent. It returns false when offline (after a
     * toast) or when it redirected to login. With requestLoginWhenNoLogin false, a logged-out call
     * still sends the request.
     */
    protected boolean requestFollowChange(final String followId, final boolean isFollow, boolean requestLoginWhenNoLogin) {
        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(Application.getInstance().getString(R.string.string_http_data_nonet));
            return false;
        }

        // 未登录，打开登录页
        if (!UserCenterManager.getInstance().isLoggedIn() && requestLoginWhenNoLogin) {
            pendingFollowId = followId;
            pendingFollowIsFollow = isFollow;
            openLoginScreen();
            return false;
        }

        // Raised before sending. Each callback path goes through onFollowSucceeded or
        // onFollowFailed, both of which clear it.
        requestInFlight = true;
        ObjectHttpRequest request = buildFollowRequest(followId, isFollow);
        request.setEnabled(false);
        request.setParser(new Parser() {
            @Override
            public Object parse(String data) throws Exception {
                UploadLogger.logDebug("SubscribeManager", "id:" + followId + " resp json:" + data);
                return parseFollowResponse(data);
            }
        });
        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest objectHttpRequest, Object result) {
                if (result instanceof SubscribeRespInfo) {
                    SubscribeRespInfo resp = (SubscribeRespInfo) result;
                    if (resp.isSuccess()) {
                        onFollowSucceeded(followId, isFollow);
                    } else {
                        onFollowFailed(followId, isFollow);
                    }
                } else {
                    onFollowFailed(followId, isFollow);
                }
            }

            @Override
            public void onError2(ObjectHttpRequest objectHttpRequest, HttpCode httpCode, String errMsg) {
                onFollowFailed(followId, isFollow);
            }

            @Override
            public void onStart2(ObjectHttpRequest objectHttpRequest) {
                onFollowFailed(followId, isFollow);
            }
        });
        return true;
    }

    protected ObjectHttpRequest buildFollowRequest(String followId, boolean isFollow) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");

        // The direction picks the endpoint, while the uid and follow parameters are the same for
        // both.
        request.setUrl(isFollow ? "http://www.service.example/biz_nyg/nyg/follow" : "http://www.service.example/biz_nyg/nyg/unfollow");
        request.addUrlParam("uid", UserCenterManager.getInstance().getUserId());
        request.addUrlParam("follow", followId);
        return request;
    }

    protected SubscribeRespInfo parseFollowResponse(String data) {
        return JSON.parseObject(data, SubscribeRespInfo.class);
    }

    protected void onFollowSucceeded(String followId, boolean isFollow) {
        requestInFlight = false;
        // The cache changes only after the server confirms, so a failed request leaves isFollowing
        // as it was.
        if (isFollow) {
            userSubscriptions.addSubscription(followId);
        } else {
            userSubscriptions.removeSubscription(followId);
        }
        // Runs after the cache update, so a list fetched for the replayed follow is requested once
        // the local change is in place.
        refreshAfterReplay(followId);
        FollowEvent event = new FollowEvent(true, followId, isFollow);
        RxBus.getInstance().post(event);
    }

    protected void onFollowFailed(String followId, boolean isFollow) {
        // Clears the flag and still ends a pending replay, so a failed replay refreshes the list
        // instead of waiting forever.
        requestInFlight = false;
        refreshAfterReplay(followId);
        FollowEvent event = new FollowEvent(false, followId, isFollow);
        RxBus.getInstance().post(event);
    }

}
