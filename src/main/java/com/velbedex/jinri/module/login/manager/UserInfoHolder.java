/*
 * Keeps the main account's user info in memory and reads and writes separate caches for QQ, WX,
 * SINA and PHONE logins, numbered 2 to 5 in that order. getUserInfo loads lazily from the cache
 * matching the stored main account and falls back to an empty QQUserInfo, so it never returns
 * null. setUserInfo saves into the cache picked by the object's class and, for the main account,
 * also replaces the in-memory copy. clearUserInfo wipes one type's cache, empties the main account
 * and drops the in-memory copy so the next read reloads. Every public instance method synchronizes
 * on the holder.
 */
package com.velbedex.jinri.module.login.manager;

import com.velbedex.jinri.module.login.account.MainAccountStore;
import com.velbedex.jinri.module.login.account.UserInfoCache;
import com.velbedex.jinri.module.login.model.PhoneUserInfo;
import com.velbedex.jinri.module.login.model.QQUserInfo;
import com.velbedex.jinri.module.login.model.SinaUserInfo;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.model.WXUserInfo;

public class UserInfoHolder {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built holder.
     */
    private static volatile UserInfoHolder instance;

    private UserInfoHolder() {
    }

    public static UserInfoHolder getInstance() {
        if (instance == null) {
            synchronized (UserInfoHolder.class) {
                if (instance == null) {
                    instance = new UserInfoHolder();
                }
            }
        }
        return instance;
    }

    /**
     * In-memory main-account info; null until the first read and again after clearUserInfo.
     */
    private UserInfo userInfo;

    public synchronized String getWxUnionId() {
        String unionId = "";
        UserInfo userInfo = getUserInfo();
        // Returns "" unless the current user is available, reports login type 1 and is a
        // WXUserInfo.
        if (userInfo.isAvailable() && userInfo.getLoginType() == 1 && userInfo instanceof WXUserInfo) {
            WXUserInfo wxUserInfo = (WXUserInfo) userInfo;
            unionId = wxUserInfo.getUnionid();
        }
        return unionId;
    }

    public synchronized UserInfo getUserInfo() {
        // The second check covers an unknown main account, for which createDefaultUserInfo returns
        // null, and a cache that yields null; the empty QQUserInfo is then kept for later reads.
        if (userInfo == null) {
            userInfo = createDefaultUserInfo();
        }
        if (userInfo == null) {
            userInfo = new QQUserInfo();
        }
        return userInfo;
    }

    /**
     * Loads lazily through getUserInfo when nothing is held yet.
     */
    public synchronized String getUin() {
        if (userInfo == null) {
            getUserInfo();
        }
        return userInfo == null ? "" : userInfo.getUin();
    }

    /**
     * Reads the cache for that type directly and leaves the in-memory copy alone; unknown types
     * read the QQ cache.
     */
    public synchronized UserInfo getUserInfoByType(int loginType) {
        return loadUserInfo(loginType);
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo, true);
    }

    public synchronized void setUserInfo(UserInfo userInfo, boolean isMainAccount) {
        // A null argument is ignored. Info that is not for the main account is saved but not made
        // current: setUserInfo(wxInfo, false) writes the WX cache while getUserInfo keeps
        // returning the previous object.
        if (userInfo != null) {
            persistUserInfo(userInfo);
            if (isMainAccount) {
                this.userInfo = userInfo;
            }
        }
    }

    public synchronized void clearUserInfo(int loginType) {
        // Also empties the main account, so the next getUserInfo finds no matching type and falls
        // back to an empty QQUserInfo.
        clearStoredUserInfo(loginType);
        userInfo = null;
    }

    /**
     * Maps the stored main account to a login type, ignoring case; any other value, including "",
     * yields null instead of a default.
     */
    private static UserInfo createDefaultUserInfo() {
        String mainAccount = MainAccountStore.getMainAccount();
        int loginType;
        if ("QQ".equalsIgnoreCase(mainAccount)) {
            loginType = 2;
        } else if ("WX".equalsIgnoreCase(mainAccount)) {
            loginType = 3;
        } else if ("SINA".equalsIgnoreCase(mainAccount)) {
            loginType = 4;
        } else if ("PHONE".equalsIgnoreCase(mainAccount)) {
            loginType = 5;
        } else {
            return null;
        }

        return loadUserInfo(loginType);
    }

    /**
     * Unknown types fall back to the QQ cache, matching clearStoredUserInfo.
     */
    private static UserInfo loadUserInfo(int loginType) {
        switch (loginType) {
            case 2:
                return UserInfoCache.QQUserInfoCache.getInstance().getUserInfo();
            case 3:
                return UserInfoCache.WXUserInfoCache.getInstance().getUserInfo();
            case 4:
                return UserInfoCache.SinaUserInfoCache.getInstance().getUserInfo();
            case 5:
                return UserInfoCache.PhoneUserInfoCache.getInstance().getUserInfo();
            default:
                return UserInfoCache.QQUserInfoCache.getInstance().getUserInfo();
        }
    }

    /**
     * The cache is chosen by runtime class; any other UserInfo subclass is saved into the QQ
     * cache.
     */
    private static void persistUserInfo(UserInfo userInfo) {
        if (userInfo instanceof QQUserInfo) {
            UserInfoCache.QQUserInfoCache.getInstance().saveUserInfo(userInfo);
        } else if (userInfo instanceof WXUserInfo) {
            UserInfoCache.WXUserInfoCache.getInstance().saveUserInfo(userInfo);
        } else if (userInfo instanceof SinaUserInfo) {
            UserInfoCache.SinaUserInfoCache.getInstance().saveUserInfo(userInfo);
        } else if (userInfo instanceof PhoneUserInfo) {
            UserInfoCache.PhoneUserInfoCache.getInstance().saveUserInfo(userInfo);
        } else {
            UserInfoCache.QQUserInfoCache.getInstance().saveUserInfo(userInfo);
        }

    }

    /**
     * Clears only the selected cache, then empties the main account whichever type was cleared.
     */
    private static void clearStoredUserInfo(int loginType) {
        switch (loginType) {
            case 2:
                UserInfoCache.QQUserInfoCache.getInstance().clear();
                break;
            case 3:
                UserInfoCache.WXUserInfoCache.getInstance().clear();
                break;
            case 4:
                UserInfoCache.SinaUserInfoCache.getInstance().clear();
                break;
            case 5:
                UserInfoCache.PhoneUserInfoCache.getInstance().clear();
                break;
            default:
                UserInfoCache.QQUserInfoCache.getInstance().clear();
                break;
        }

        MainAccountStore.setMainAccount("");
    }
}
