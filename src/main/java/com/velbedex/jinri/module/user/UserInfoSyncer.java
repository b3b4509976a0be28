/*
 * Fetches the signed-in user's profile from the backend. If the returned nickname or avatar
 * differs from the locally held profile of the same user, it writes them locally and broadcasts a
 * login-action event. fetchUserInfo builds a POST request whose parser is parseUserInfo, so
 * parsing runs before any callback. onSuccess hands a successful entity to applyUserInfo, which
 * compares it with UserCenterManager's copy through isUserInfoChanged. The requesting flag is
 * shared by all these paths and makes a call return early while it is set.
 */
package com.velbedex.jinri.module.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.activity.ProfileEditor;
import com.velbedex.jinri.module.login.event.LoginActionEvent;
import com.velbedex.jinri.thread.ThreadHelper;

import org.json.JSONObject;

public class UserInfoSyncer {
    /**
     * Set just before a request is sent; cleared by onStart, onError, an unsuccessful or
     * unrecognised result, and applyUserInfo.
     */
    private boolean requesting;

    /**
     * synchronized makes the check-and-set of requesting atomic between callers; a call made while
     * the flag is set returns without sending anything.
     */
    public synchronized void fetchUserInfo(String openId) {
        if (requesting) {
            return;
        }
        requesting = true;
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setSort("POST");
        request.setUrl("https://www.backend.example/biz_nyg/nyg/user/getUserInfo");
        request.addUrlParam("uid", openId);
        request.setEnabled(false);
        request.setParser(new Parser() {
            @Override
            public Object parse(String s) throws Exception {
                // Parsing happens inside the request pipeline, so onSuccess receives the entity
                // built here rather than raw text.
                return parseUserInfo(s);
            }
        });
        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onStart(ObjectHttpRequest objectHttpRequest) {
                resetRequesting();
            }

            @Override
            public void onError(ObjectHttpRequest objectHttpRequest, HttpCode httpCode, String s) {
                resetRequesting();
            }

            @Override
            public void onSuccess(ObjectHttpRequest objectHttpRequest, Object o) {
                // Anything other than a successful entity only clears the flag and leaves local
                // data untouched.
                if (o instanceof UserCenterManager.UserInfoByOpenIdEntity) {
                    UserCenterManager.UserInfoByOpenIdEntity result = (UserCenterManager.UserInfoByOpenIdEntity) o;
                    if (result.isSuccess()) {
                        applyUserInfo(result);
                    } else {
                        resetRequesting();
                    }
                } else {
                    resetRequesting();
                }
            }
        });
    }

    /**
     * Returns an entity in every case. ret and mUserInfo are filled only when ret is "0",
     * user_info is non-empty and it holds a non-empty userInfo. Any parse failure is swallowed and
     * the empty entity is returned. For example, ret "0" with a user_info whose userId is "u1"
     * yields mUserInfo with userId "u1".
     */
    protected UserCenterManager.UserInfoByOpenIdEntity parseUserInfo(String s) {
        UserCenterManager.UserInfoByOpenIdEntity entity = new UserCenterManager.UserInfoByOpenIdEntity();
        try {
            JSONObject object = new JSONObject(s);
            String ret = object.optString("ret");
            if ("0".equals(ret)) {
                String userStr = object.optString("user_info");
                if (!TextUtils.isEmpty(userStr)) {
                    // user_info is read as text with optString, so it is parsed a second time
                    // here.
                    JSONObject idStr = new JSONObject(userStr);
                    String uid = idStr.optString("userId");
                    String userInfoStr = idStr.optString("userInfo");
                    if (!TextUtils.isEmpty(userInfoStr)) {
                        RawUserInfo userInfo = JSON.parseObject(userInfoStr, RawUserInfo.class);
                        // The id from the outer user_info object overwrites any userId carried
                        // inside userInfo.
                        userInfo.userId = uid;
                        entity.mUserInfo = userInfo;
                        // ret is copied only once a user object exists, so ret "0" with no user
                        // data still leaves ret unset.
                        entity.ret = ret;
                    }
                }
            }
        } catch (Exception e) {
        }
        return entity;
    }

    private void applyUserInfo(UserCenterManager.UserInfoByOpenIdEntity newUserInfo) {
        requesting = false;
        boolean isUserInfoChanged = isUserInfoChanged(newUserInfo);
        if (isUserInfoChanged) {
            // Only header and nick_name are pushed to the local profile, and the event is posted
            // after that write.
            ProfileEditor.updateLocalUserInfo(newUserInfo.mUserInfo.header, newUserInfo.mUserInfo.nick_name);
            RxBus.getInstance().post(new LoginActionEvent(getClass(), 1));
        }
    }

    private void resetRequesting() {
        requesting = false;
    }

    /**
     * True only when the stored user has the same userId and a different header or nick_name. A
     * response for a different user returns false, so it cannot overwrite another account's
     * profile. A null stored profile or null field throws inside the try; that is logged and
     * treated as unchanged.
     */
    private boolean isUserInfoChanged(UserCenterManager.UserInfoByOpenIdEntity entity) {
        try {
            UserCenterManager manager = UserCenterManager.getInstance();
            RawUserInfo info = manager.getRawUserInfo();
            if (info.userId.equals(entity.mUserInfo.userId)) {
                if (!info.header.equals(entity.mUserInfo.header)
                        || !info.nick_name.equals(entity.mUserInfo.nick_name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            UploadLogger.logError("update user info", e.getMessage(), e);
        }
        return false;
    }
}
