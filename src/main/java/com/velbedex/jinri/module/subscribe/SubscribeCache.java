/*
 * Caches, per user id, the list of accounts that user follows. The list is kept in memory and in
 * the "sp_uid_subscribe" SharedPreferences as a comma-joined string under the user id. The
 * constructor loads the stored list of the user present at creation. refresh fetches the server
 * list, and a successful answer replaces and saves that user's list. SubscribeManager calls
 * addSubscription and removeSubscription after confirmed follow changes. Lists are looked up by
 * the current user id on each call, so a user switch selects a different list.
 */
package com.velbedex.jinri.module.subscribe;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeCache {

    /**
     * Maps a user id to that user's followed ids. Lists for users other than the one loaded at
     * construction appear only after a fetch or a local change.
     */
    private HashMap<String, List<String>> subscriptionsByUser;
    /**
     * Set while a list request is out, so refresh calls in that time are ignored instead of
     * queued.
     */
    private boolean requesting;

    public SubscribeCache() {
        subscriptionsByUser = loadSubscriptions();
    }

    public synchronized void refresh() {
        fetchSubscriptions();
    }

    /**
     * Duplicate ids are ignored, and the prefs are written only when the list actually changed.
     */
    protected synchronized void addSubscription(String followId) {
        if (!getSubscriptions().contains(followId)) {
            getSubscriptions().add(followId);
            saveSubscriptions(getCurrentUserId());
        }
    }

    protected synchronized void removeSubscription(String followId) {
        if (getSubscriptions().contains(followId)) {
            getSubscriptions().remove(followId);
            saveSubscriptions(getCurrentUserId());
        }
    }

    public synchronized boolean isSubscribed(String followId) {
        return getSubscriptions().contains(followId);
    }

    /**
     * Not synchronized, though every caller in this class is, and it creates an empty list on
     * demand. The returned list is the live cached one, so changes to it change the cache.
     */
    public  List<String> getSubscriptions() {
        List<String> subscriptions = subscriptionsByUser.get(getCurrentUserId());
        if (subscriptions == null) {
            // Kept, so that a follow made before the user's list has loaded is saved, not lost.
            subscriptionsByUser.put(getCurrentUserId(), subscriptions = new ArrayList<String>());
        }
        return subscriptions;
    }

    private String getCurrentUserId() {
        return UserCenterManager.getInstance().getUserId();
    }

    private synchronized void saveSubscriptions(String userId) {
        List<String> subscription = subscriptionsByUser.get(userId);

        // Stored as one comma-joined string under the user id key. loadSubscriptions splits it
        // back on commas.
        String subscriptionsStr = StringUtils.join(subscription, ",");
        SharedPreferences.Editor sp = getPreferences().edit();
        sp.putString(userId, subscriptionsStr);
        ConfigPrefs.commitEditor(sp);
    }

    private HashMap<String, List<String>> loadSubscriptions() {
        List<String> subscription = new ArrayList<String>();
        String userId = UserCenterManager.getInstance().getRawUserInfo().userId;
        HashMap<String, List<String>> idMaps = new HashMap<String, List<String>>();

        try {
            String subscriptionStr = getPreferences().getString(userId, "");
            if (!TextUtils.isEmpty(subscriptionStr)) {
                // Empty pieces are skipped, so "a,,b" loads as [a, b] and a stored "" loads as an
                // empty list.
                String[] subscriptionArr = subscriptionStr.split(",");
                if (subscriptionArr != null && subscriptionArr.length > 0) {
                    for (int i = 0; i < subscriptionArr.length; i++) {
                        if (!TextUtils.isEmpty(subscriptionArr[i])) {
                            subscription.add(subscriptionArr[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A stored value that fails to load is deleted, so the next load starts empty instead
            // of failing again.
            SharedPreferences.Editor sp = getPreferences().edit();
            sp.remove(userId);
            ConfigPrefs.commitEditor(sp);
            UploadLogger.logDebug("SubscribeManager", e.getMessage(),e);
        }
        // The map always holds an entry for this user after the load, empty if nothing was stored.
        idMaps.put(userId, subscription);
        return idMaps;
    }

    private SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences("sp_uid_subscribe", Context.MODE_PRIVATE);
    }

    protected synchronized void fetchSubscriptions() {
        // Returns silently when offline, logged out, or already requesting. No callback runs, and
        // requesting stays unchanged.
        if (!NetStatusReceiver.isNetworkAvailable()) {
            return;
        }
        if (!UserCenterManager.getInstance().isLoggedIn()) {
            return;
        }
        if (requesting) {
            return;
        }
        requesting = true;
        ObjectHttpRequest request = buildSubscriptionRequest();
        request.setEnabled(false);
        request.setParser(new Parser() {
            @Override
            public Object parse(String data) throws Exception {
                UploadLogger.logDebug("SubscribeManager", "id:" + UserCenterManager.getInstance().getUserId() + " resp json:" + data);
                return parseSubscriptionList(data);
            }
        });
        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest objectHttpRequest, Object result) {
                if (result instanceof SubcribeListRespInfo) {
                    SubcribeListRespInfo resp = (SubcribeListRespInfo) result;
                    if (resp.isSuccess()) {
                        // The extra holds the user id captured when the request was built, so the
                        // list is filed under the user who asked even if another user is current
                        // by now.
                        resp.uid = (String)objectHttpRequest.getExtra();
                        onSubscriptionsLoaded(resp);
                    } else {
                        onFetchFailed();
                    }
                } else {
                    onFetchFailed();
                }
            }

            @Override
            public void onError2(ObjectHttpRequest objectHttpRequest, HttpCode httpCode, String errMsg) {
                onFetchFailed();
            }

            @Override
            public void onStart2(ObjectHttpRequest objectHttpRequest) {
                onFetchFailed();
            }
        });
    }

    protected ObjectHttpRequest buildSubscriptionRequest() {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        request.setUrl("https://www.service.example/biz_nyg/nyg/getFollowUserList");
        String id = UserCenterManager.getInstance().getUserId();
        request.addUrlParam("user", id);
        request.addUrlParam("all", "1");
        request.addUrlParam("type", "1");
        // Carries the requesting user's id through to onSuccess.
        request.setExtra(id);
        return request;
    }

    protected SubcribeListRespInfo parseSubscriptionList(String data) {
        return JSON.parseObject(data, SubcribeListRespInfo.class);
    }

    protected synchronized void onSubscriptionsLoaded(SubcribeListRespInfo resp) {
        requesting = false;
        // Replaces the user's whole list with the server's copy and saves it. A null usersInfo
        // leaves the cached list as it was.
        if (resp.isSuccess() && resp.usersInfo != null) {
            subscriptionsByUser.put(resp.uid, resp.usersInfo);
            saveSubscriptions(resp.uid);
        }
    }

    protected void onFetchFailed() {
        // Only clears the flag, so the cached list stays as it was.
        requesting = false;
    }

}
