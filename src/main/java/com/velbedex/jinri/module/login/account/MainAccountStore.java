/*
 * Static helpers keep login-account state in two private SharedPreferences files. "sp_main_acc"
 * holds the main account type and an expiry flag, and "sp_account_history" holds the login source,
 * share data and the stored last phone number. Every write is committed through
 * ConfigPrefs.commitEditor. setMainAccount reuses one editor created when the class loads, while
 * the other methods open the file and an editor on each call.
 */
package com.velbedex.jinri.module.login.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.CryptUtils;

public class MainAccountStore {

    /**
     * Built during class initialization, so Application.getInstance() must already return a usable
     * context the first time this class is touched.
     */
    private static SharedPreferences accountPrefs = Application.getInstance().getSharedPreferences("sp_main_acc", Context
            .MODE_PRIVATE);

    private static SharedPreferences.Editor prefsEditor = accountPrefs.edit();

    public static String getMainAccount() {
        // Falls back to "QQ" when no main account has ever been stored.
        return accountPrefs.getString("sp_main_acc", "QQ");
    }

    public static boolean isAccountExpired() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences("sp_main_acc", Context.MODE_PRIVATE);
        return sp.getBoolean("sp_is_account_expire", false);
    }

    public static void setMainAccount(String mainAcc) {
        // A "WX" value in any letter case also resets the WeChat logged-out flag in the same
        // commit; the string is stored exactly as passed, so "wx" stays "wx".
        if ("WX".equalsIgnoreCase(mainAcc)) {
            prefsEditor.putBoolean("sp_main_acc_weixin_is_logout", false);
        }
        prefsEditor.putString("sp_main_acc", mainAcc);
        ConfigPrefs.commitEditor(prefsEditor);
    }

    public static void setAccountExpired(boolean flag) {
        SharedPreferences sp = Application.getInstance().getSharedPreferences("sp_main_acc", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("sp_is_account_expire", flag);
        ConfigPrefs.commitEditor(editor);
    }

    public static void setLoginFrom(String loginFrom) {
        SharedPreferences sp = Application.getInstance().getSharedPreferences("sp_account_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_login_from", loginFrom);
        ConfigPrefs.commitEditor(editor);
    }

    public static String getLoginShareData() {
        SharedPreferences sp = Application.getInstance().getSharedPreferences("sp_account_history", Context.MODE_PRIVATE);
        return sp.getString("user_login_share_data", "");
    }

    public static void setLoginShareData(String data) {
        SharedPreferences sp = Application.getInstance().getSharedPreferences("sp_account_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_login_share_data", data);
        ConfigPrefs.commitEditor(editor);
    }

    public static String getLoginPhone() {
        String phoneNum;
        try {
            SharedPreferences sp = Application.getInstance().getSharedPreferences("sp_account_history", Context.MODE_PRIVATE);
            // A missing value reads as "" before CryptUtils.decrypt is called; null or zero-length
            // output, or any thrown exception, makes the method return "".
            byte[] encryBytes = CryptUtils.decrypt(sp.getString("user_login_phone_last_number", ""));
            phoneNum = (encryBytes == null || encryBytes.length <= 0) ? "" : new String(encryBytes);
        } catch (Exception e) {
            phoneNum = "";
            e.printStackTrace();
        }
        return phoneNum;
    }
}
