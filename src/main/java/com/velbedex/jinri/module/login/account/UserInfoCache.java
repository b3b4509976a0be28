/*
 * Caches the signed-in user's profile per login provider: shared logic lives in the abstract base,
 * and each subclass supplies its own private preferences file and model class. saveUserInfo stamps
 * the save time, commits the user id, then commits the object's toString() text under "user_info".
 * getUserInfo parses that text back with fastjson into the subclass's model class. Each of the
 * four subclasses is a lazily created singleton behind double-checked locking, so each provider
 * has one instance and one preferences handle. The QQ and WeChat caches also keep an integer "do
 * what" value under keys of their own.
 */
package com.velbedex.jinri.module.login.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.module.login.model.PhoneUserInfo;
import com.velbedex.jinri.module.login.model.QQUserInfo;
import com.velbedex.jinri.module.login.model.SinaUserInfo;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.model.WXUserInfo;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;

public abstract class UserInfoCache<T extends UserInfo> {

    protected SharedPreferences prefs;

    /**
     * Calls the overridable getPrefsName() while the subclass is still being constructed; this
     * works because every override returns a string literal and reads no subclass field.
     */
    UserInfoCache() {
        prefs = Application.getInstance().getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * A null argument is ignored. The save time is set before serializing so the stored text
     * carries it. The id and the JSON are written in two separate commits.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            userInfo.setSaveTime(System.currentTimeMillis());
            saveUserId(userInfo.getUin());
            saveUserInfoJson(userInfo.toString());
        }
    }

    public void saveUserInfoJson(String json) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("user_info", json);
        ConfigPrefs.commitEditor(prefsEditor);
    }

    /**
     * Returns null when nothing is stored, for example after clear(). The text is parsed as the
     * subclass's getInfoClass() type, so for the round trip to work the saved toString() output
     * must be JSON for that class.
     */
    public UserInfo getUserInfo() {
        String userInfoJson = prefs.getString("user_info", "");
        return TextUtils.isEmpty(userInfoJson) ? null : JSON.parseObject(userInfoJson, getInfoClass());
    }

    void saveUserId(String uin) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("user_id", uin);
        ConfigPrefs.commitEditor(prefsEditor);
    }

    /**
     * Removes every key in this provider's file: the info, user id, refresh-token time stamp and
     * any "do what" value.
     */
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        ConfigPrefs.commitEditor(editor);
    }

    /**
     * Stored as a long under its own key; no method shown here reads it back.
     */
    public void saveRefreshTokenTimeStamp(long timeStamp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("refresh_token_time_stamp", timeStamp);
        ConfigPrefs.commitEditor(editor);
    }

    abstract String getPrefsName();

    abstract Class<T> getInfoClass();

    public static class QQUserInfoCache extends UserInfoCache<QQUserInfo> {

        /**
         * Volatile, so a thread that skips the lock in getInstance() still sees a fully
         * constructed object.
         */
        private static volatile QQUserInfoCache instance;

        /**
         * The first null check avoids locking once the instance exists; the second, inside the
         * lock, stops two racing threads from each creating one.
         */
        public static QQUserInfoCache getInstance() {
            if (instance == null) {
                synchronized (QQUserInfoCache.class) {
                    if (instance == null) {
                        instance = new QQUserInfoCache();
                    }
                }
            }
            return instance;
        }

        public void setDoWhat(int doWhat) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt("qq_do_what", doWhat);
            ConfigPrefs.commitEditor(prefsEditor);
        }

        public int getDoWhat() {
            // Returns 0 when nothing has been stored or after clear().
            return prefs.getInt("qq_do_what", 0);
        }

        @Override
        String getPrefsName() {
            // Each provider has its own file, so clear() on one cache leaves the others untouched.
            return "sp_qq";
        }

        @Override
        Class<QQUserInfo> getInfoClass() {
            return QQUserInfo.class;
        }
    }

    public static class WXUserInfoCache extends UserInfoCache<WXUserInfo> {

        private static volatile WXUserInfoCache instance;

        public static WXUserInfoCache getInstance() {
            if (instance == null) {
                synchronized (WXUserInfoCache.class) {
                    if (instance == null) {
                        instance = new WXUserInfoCache();
                    }
                }
            }
            return instance;
        }

        @Override
        String getPrefsName() {
            return "sp_wx";
        }

        @Override
        Class<WXUserInfo> getInfoClass() {
            return WXUserInfo.class;
        }

        public void setDoWhat(int doWhat) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Uses a key distinct from the QQ cache's "qq_do_what", in this cache's own "sp_wx"
            // file.
            prefsEditor.putInt("weixin_do_what", doWhat);
            ConfigPrefs.commitEditor(prefsEditor);
        }

        public int getDoWhat() {
            return prefs.getInt("weixin_do_what", 0);
        }
    }

    public static class SinaUserInfoCache extends UserInfoCache<SinaUserInfo> {

        private static volatile SinaUserInfoCache instance;

        public static SinaUserInfoCache getInstance() {
            if (instance == null) {
                synchronized (SinaUserInfoCache.class) {
                    if (instance == null) {
                        instance = new SinaUserInfoCache();
                    }
                }
            }
            return instance;
        }

        @Override
        String getPrefsName() {
            return "sp_sina";
        }

        @Override
        Class<SinaUserInfo> getInfoClass() {
            return SinaUserInfo.class;
        }
    }

    public static class PhoneUserInfoCache extends UserInfoCache<PhoneUserInfo> {

        private static volatile PhoneUserInfoCache instance;

        public static PhoneUserInfoCache getInstance() {
            if (instance == null) {
                synchronized (PhoneUserInfoCache.class) {
                    if (instance == null) {
                        instance = new PhoneUserInfoCache();
                    }
                }
            }
            return instance;
        }

        @Override
        String getPrefsName() {
            return "sp_phone";
        }

        @Override
        Class<PhoneUserInfo> getInfoClass() {
            return PhoneUserInfo.class;
        }

    }
}
