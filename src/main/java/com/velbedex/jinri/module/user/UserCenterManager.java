/*
 * A process-wide singleton that holds the logged-in user's backend record, persists it in a
 * private SharedPreferences file and resolves it from an open id. fetchUserInfo posts the open id.
 * For a known user, the parsed reply fills the UserInfo and the record is saved. For a new user, a
 * login call is posted with a record built from the UserInfo, and its reply is then applied. Each
 * path ends in callback.onSuccess after saving, or in onFailed. An RxBus subscription on
 * LoginResultEvent clears and saves the record on logout, and getUserId and isLoggedIn treat a
 * non-empty userId in the cached record as logged in.
 */
package com.velbedex.jinri.module.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.activity.ProfileEditor;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class UserCenterManager {

    /**
     * Single listener for fetch results; assigning replaces any earlier one, and null makes
     * results silent.
     */
    public UserCenterCallback callback;
    /**
     * Copied from each open-id reply that reports success.
     */
    public boolean isNewUser;
    protected SharedPreferences prefs;
    protected Subscription busSubscription;
    private RawUserInfo rawUserInfo;
    private UserInfoSyncer uploader;

    private UserCenterManager() {
        init();
    }

    private void init() {
        // prefs must be opened before restoreUserInfo reads it on the next line.
        prefs = Application.getInstance().getSharedPreferences("sp_raw_userinfo", Context.MODE_PRIVATE);
        restoreUserInfo();
        registerLoginEvent();
        uploader = new UserInfoSyncer();
    }

    public void registerLoginEvent() {
        // Raw Action1, so call casts each item to LoginResultEvent.
        Action1 eventBus = new Action1() {
            @Override
            public void call(Object o) {
                onLoginEvent((LoginResultEvent) o);
            }

            public void onLoginEvent(LoginResultEvent event) {
                // Type 1 calls onLogin, which is empty. Type 3 clears the record and persists it.
                // All other types are ignored.
                switch (event.eventType) {
                    case 1:
                        onLogin();
                        break;
                    case 3:
                        clearUserInfo();
                        break;
                }
            }
        };
        busSubscription = RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(eventBus);
    }

    private void onLogin() {
    }

    /**
     * Synchronized on the manager; does nothing while getUserId returns empty.
     */
    public synchronized void uploadUserInfo() {
        String id = getUserId();
        if (!TextUtils.isEmpty(id)) {
            uploader.fetchUserInfo(id);
        }
    }


    public void fetchUserInfo(UserInfo userInfo) {
        // A null UserInfo or an empty uin reports failure without sending a request.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUin())) {
            requestUserInfoByOpenId(userInfo);
        } else {
            notifyUserFailed();
        }
    }

    /**
     * 保存当前用户 后端的Id 等信息
     * 1. 根据openId 获取后端id
     * 2. 缓存标识信息
     */
    protected void requestUserInfoByOpenId(final UserInfo userInfo) {

        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setSort("POST");
        request.setUrl("https://www.service.example/biz_nyg/nyg/user/getUserInfoFromOpenid");
        request.addUrlParam("openId", userInfo.getUin());
        request.setParser(new Parser() {
            @Override
            public UserInfoByOpenIdEntity parse(String response) throws Exception {
                // The parsed entity becomes the result handed to onSuccess below.
                return parseOpenIdResponse(response);
            }
        });
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest request, Object result) {
                // Anything other than a parsed entity, including a null result, counts as failure.
                if (result instanceof UserInfoByOpenIdEntity) {
                    UserInfoByOpenIdEntity data = (UserInfoByOpenIdEntity) result;
                    if (data.isSuccess()) {
                        applyOpenIdEntity(data, userInfo);
                    } else {
                        notifyUserFailed();
                    }
                } else {
                    notifyUserFailed();
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode errorCode, String errorInfo) {
                notifyUserFailed();
            }

            @Override
            public void onStart2(ObjectHttpRequest request) {
                notifyUserFailed();
            }
        };
        ThreadHelper.sendRequest(request, callback);

    }

    protected void applyOpenIdEntity(UserInfoByOpenIdEntity data, UserInfo userInfo) {
        // Copied before branching, so the field reflects this reply on both paths.
        isNewUser = data.isNewUser;
        if (data.isNewUser) {
            // New user: the backend id comes from the reply and the profile from the UserInfo; the
            // result is reported when the login call finishes.
            loginWithUserInfo(userInfo, data.mUserInfo.userId);
        } else {
            RawUserInfo user = data.mUserInfo;
            userInfo.setUserId(user.userId);
            userInfo.setNickName(user.nick_name);
            userInfo.setHeader(user.header);
            UserInfoHolder.getInstance().setUserInfo(userInfo, true);
            // rawUserInfo is replaced before notifyUserChanged saves it.
            rawUserInfo = user;
            UserInfoHolder.getInstance().setUserInfo(userInfo);
            ProfileEditor.updateLocalUserInfo(user.header, user.nick_name);
            notifyUserChanged();
        }
    }

    /**
     * A ret other than "0" leaves mUserInfo null and isNewUser at its default of true, and a JSON
     * error is swallowed, returning whatever was filled so far. userInfo is itself a JSON string
     * whose own userInfo field holds the profile; if either is empty, the user is new. Example:
     * ret "0", userId "7" and an empty userInfo give isNewUser true and a record whose userId is
     * 7.
     */
    protected UserInfoByOpenIdEntity parseOpenIdResponse(String response) {
        UserInfoByOpenIdEntity result = new UserInfoByOpenIdEntity();
        try {
            JSONObject object = new JSONObject(response);
            result.ret = object.optString("ret");
            if ("0".equals(result.ret)) {
                String userId = object.optString("userId");
                String userinfo = object.optString("userInfo");
                if (TextUtils.isEmpty(userinfo)) {
                    result.isNewUser = true;
                    result.mUserInfo = new RawUserInfo();
                    result.mUserInfo.userId = userId;
                } else {
                    JSONObject object1 = new JSONObject(userinfo);
                    // The inner userInfo value is the profile JSON, parsed with fastjson.
                    String id = object1.optString("userInfo");
                    if (!TextUtils.isEmpty(id)) {
                        RawUserInfo user = JSON.parseObject(id, RawUserInfo.class);
                        // userId comes from the top level and overwrites any value in the profile.
                        user.userId = userId;
                        result.mUserInfo = user;
                        result.isNewUser = false;
                    } else {
                        result.isNewUser = true;
                        result.mUserInfo = new RawUserInfo();
                        result.mUserInfo.userId = userId;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Single-level variant for the login reply, where userInfo is the profile JSON itself. An
     * empty one leaves mUserInfo null while ret stays "0", so isSuccess is still true.
     */
    protected UserInfoByOpenIdEntity parseUserInfoResponse(String response) {
        UserInfoByOpenIdEntity result = new UserInfoByOpenIdEntity();
        try {
            JSONObject object = new JSONObject(response);
            result.ret = object.optString("ret");
            if ("0".equals(result.ret)) {
                String userId = object.optString("userId");
                String userinfo = object.optString("userInfo");
                if (!TextUtils.isEmpty(userinfo)) {
                    RawUserInfo user = JSON.parseObject(userinfo, RawUserInfo.class);
                    user.userId = userId;
                    result.mUserInfo = user;
                }
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    private void loginWithUserInfo(final UserInfo userInfo, final String uid) {
        // The record is built locally and kept in rawUserInfo before the request, with desc empty;
        // the reply does not replace it here.
        rawUserInfo = new RawUserInfo();
        rawUserInfo.userId = uid;
        rawUserInfo.nick_name = userInfo.getName();
        rawUserInfo.header = userInfo.getHeadurl();
        rawUserInfo.sex = userInfo.getSex();
        rawUserInfo.desc = "";

        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setSort("POST");
        request.setUrl("https://www.service.example/biz_nyg/nyg/user/getUserLoginInfo");
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("loginType", String.valueOf(userInfo.getLoginType()));
        params.put("openId", userInfo.getUin());
        // user_info carries the local record serialized by fastjson.
        params.put("user_info", JSON.toJSONString(rawUserInfo));
        // The map goes through mergeGlobalHeaders rather than addUrlParam.
        request.mergeGlobalHeaders(params);
        request.setParser(new Parser() {
            @Override
            public UserInfoByOpenIdEntity parse(String response) throws Exception {
                return parseUserInfoResponse(response);
            }
        });
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest request, Object result) {
                if (result instanceof UserInfoByOpenIdEntity) {
                    UserInfoByOpenIdEntity data = (UserInfoByOpenIdEntity) result;
                    if (data.isSuccess()) {
                        // The holder is updated first; notifyUserChanged then saves rawUserInfo
                        // and reports success.
                        applyLoginEntity(data);
                        notifyUserChanged();
                    } else {
                        notifyUserFailed();
                    }
                } else {
                    notifyUserFailed();
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode errorCode, String errorInfo) {
                notifyUserFailed();
            }

            @Override
            public void onStart2(ObjectHttpRequest request) {
                notifyUserFailed();
            }
        };
        ThreadHelper.sendRequest(request, callback);
    }

    protected void applyLoginEntity(UserInfoByOpenIdEntity data) {
        RawUserInfo user = data.mUserInfo;
        // A null profile (empty userInfo in a successful reply) skips the update but still leads
        // to onSuccess.
        if (user != null) {
            String userId = user.nick_name;
            ProfileEditor.updateLocalUserInfo(user.header, userId);
            // Expects UserInfoHolder to already hold a UserInfo, which is updated in place.
            UserInfo userInfo1 = UserInfoHolder.getInstance().getUserInfo();
            userInfo1.setUserId(user.userId);
            userInfo1.setNickName(user.nick_name);
            userInfo1.setHeader(user.header);
            UserInfoHolder.getInstance().setUserInfo(userInfo1, true);
        }
    }

    protected void notifyUserChanged() {
        // The save happens before onSuccess is called.
        saveUserInfo();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected void notifyUserFailed() {
        if (callback != null) {
            // The reason text passed is always empty.
            callback.onFailed("");
        }
    }

    // 退出时 清除用户信息
    private void clearUserInfo() {
        // Replaced with a fresh record rather than null, so saveUserInfo and later reads have an
        // object.
        rawUserInfo = new RawUserInfo();
        saveUserInfo();
    }

    public RawUserInfo getRawUserInfo() {
        // Creates an empty record on first use, so the result is never null.
        if (rawUserInfo == null) {
            rawUserInfo = new RawUserInfo();
        }

        return rawUserInfo;
    }

    public String getUserId() {
        RawUserInfo user = getRawUserInfo();
        if (user != null && !TextUtils.isEmpty(user.userId)) {
            return user.userId;
        }

        return "";
    }

    public void setRawUserInfo(RawUserInfo user) {
        this.rawUserInfo = user;
    }

    public void saveUserInfo() {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores rawUserInfo.toString() and requires rawUserInfo to be set.
        editor.putString("user_info", rawUserInfo.toString());
        ConfigPrefs.commitEditor(editor);
    }

    private void restoreUserInfo() {
        String json = prefs.getString("user_info", "");
        if (!TextUtils.isEmpty(json)) {
            // Parsed with fastjson; a missing or empty entry leaves rawUserInfo null until
            // getRawUserInfo creates one.
            rawUserInfo = JSON.parseObject(json, RawUserInfo.class);
        }
    }

    public boolean isLoggedIn() {
        // Reads the field directly, so unlike getUserId it never creates an empty record.
        return rawUserInfo != null && !TextUtils.isEmpty(rawUserInfo.userId);
    }

    public static UserCenterManager getInstance() {
        // Holder idiom: the JVM creates the single instance when SingletonHolder is first
        // initialized, on the first call.
        return SingletonHolder.instance;
    }

    public static class UserInfoByOpenIdEntity implements Serializable {
        private static final long serialVersionUID = 4655818791168208303L;
        public String ret;
        public RawUserInfo mUserInfo;
        /**
         * Defaults to true, so a reply that fails to parse or has a ret other than "0" looks like
         * a new user.
         */
        public boolean isNewUser = true;

        public boolean isSuccess() {
            // Success means ret is exactly "0"; a null ret gives false.
            return "0".equals(ret);
        }
    }

    private static class SingletonHolder {
        private static final UserCenterManager instance = new UserCenterManager();
    }

    public interface UserCenterCallback {
        void onSuccess();

        void onFailed(String message);
    }
}
