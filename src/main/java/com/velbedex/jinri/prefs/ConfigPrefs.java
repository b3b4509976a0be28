/*
 * Reads and writes app settings in one private preferences file, "sp_config", fetching it from the
 * Application instance on each call. Named getters and setters cover fixed keys. The generic
 * setString/getString3, setInt/getInt and setBoolean/getBoolean2 accept any key in the same file,
 * so a generic key equal to a fixed key's string reads or overwrites that setting. Every write in
 * this file goes through commitEditor, which the other preference classes also call.
 */
package com.velbedex.jinri.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

public class ConfigPrefs {

    private static final String SP_NAME = "sp_config";

    private static final String SP_HOOK_CGI = "sp_hook_cgi";

    private static final String SP_ENABLE_HOOK_CGI = "sp_enable_hook_cgi";

    private static final String SP_GLOBAL_UUID = "sp_global_uuid";

    private static final String ENABLE_SHOW_TOP_DEBUG_INFO = "enable_show_top_debug_info";

    /**
     * Base key only: the RSS getter and setter append the caller's items key to it, so each list
     * keeps its own timestamp.
     */
    private static final String RSS_LAST_REFRESH_ITEMS_TIME = "rss_last_refresh_items_time";
    private static final String IS_FIRST_LOGIN = "is_first_login";

    private static final String CHUCK_STATE = "chuck_state";
    private static final String NEED_PROMPT_BLOCK = "need_prompt_block";
    private static final String NEED_PROMPT_MEMORYLEAK = "need_prompt_memoryleak";

    private static final String CONFIG_PHONE_MEM = "config_phone_mem";

    public static void setPhoneMemory(long memory) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(CONFIG_PHONE_MEM, memory);
        commitEditor(editor);
    }

    public static long getPhoneMemory() {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 until a value has been stored.
        return prefs.getLong(CONFIG_PHONE_MEM, 0L);
    }

    /**
     * v must not be null, because it is unboxed for putLong. Example: itemsKey "news" gives the
     * key "rss_last_refresh_items_timenews".
     */
    public static void setRssLastRefreshItemsTime(Long v, String itemsKey) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(RSS_LAST_REFRESH_ITEMS_TIME + itemsKey, v);
        commitEditor(editor);
    }

    public static Long getRssLastRefreshItemsTime(String itemsKey) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns 0 for a list whose time has never been stored.
        return prefs.getLong(RSS_LAST_REFRESH_ITEMS_TIME + itemsKey, 0L);
    }

    public static String getGlobalUuid() {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Returns an empty string until setGlobalUuid has stored a non-empty value.
        return prefs.getString(SP_GLOBAL_UUID, "");
    }

    public static void setGlobalUuid(String globalUUid) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Null or empty ids return early, so an id that is already stored is kept and cannot be
        // blanked through this method.
        if (globalUUid == null || globalUUid.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SP_GLOBAL_UUID, globalUUid);
        commitEditor(editor);
    }

    public static void setString(String key, String value) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        commitEditor(editor);
    }

    public static String getString3(String key) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Absent keys give an empty string here; in the same case getInt gives 0 and getBoolean2
        // gives false.
        return prefs.getString(key, "");
    }

    public static void setInt(String key, int value) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        commitEditor(editor);
    }

    public static int getInt(String key) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    public static void setBoolean(String key, boolean value) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        commitEditor(editor);
    }

    public static boolean getBoolean2(String key) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    public static String getHookCgi() {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(SP_HOOK_CGI, "");
    }

    public static boolean isHookCgiEnabled() {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // The hook CGI value and its enable flag live under separate keys; the flag reads false
        // when unset.
        return prefs.getBoolean(SP_ENABLE_HOOK_CGI, false);
    }

    public static boolean isChuckState() {
        Context cx = Application.getInstance();
        SharedPreferences prefs = cx.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(CHUCK_STATE, false);
    }

    /**
     * Before any write the key is absent, so getBoolean2 yields false and this method returns
     * true.
     */
    public static boolean isNotFirstLogin() {
        return !getBoolean2(IS_FIRST_LOGIN);
    }


    /**
     * Storing true makes isNotFirstLogin() return false from then on.
     */
    public static void clearFirstLogin() {
        setBoolean(IS_FIRST_LOGIN, true);
    }

    public static boolean isTopDebugInfoEnabled() {
        Context cx = Application.getInstance();
        SharedPreferences prefs = cx.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        // Unlike the other boolean flags in this file, this one reads true when unset.
        return prefs.getBoolean(ENABLE_SHOW_TOP_DEBUG_INFO, true);
    }


    /**
     * Used by every preference class in this package. The choice between commit and apply depends
     * only on the platform level.
     */
    public static void commitEditor(SharedPreferences.Editor editor) {
        // apply() exists only from API 9, so older levels write synchronously with commit(). From
        // API 9 on, apply() updates the in-memory values at once and writes to disk in the
        // background.
        if (Build.VERSION.SDK_INT < 9) {
            editor.commit();
        } else {
            editor.apply();
        }

    }


    public static boolean needPromptBlock() {
        // When DisplayUtils.isDebugEnabled() is false, the stored flag is never read and the
        // answer is false; needPromptMemoryLeak follows the same rule.
        if (!DisplayUtils.isDebugEnabled()) {
            return false;
        }
        Context cx = Application.getInstance();
        SharedPreferences prefs = cx.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(NEED_PROMPT_BLOCK, false);
    }

    public static boolean needPromptMemoryLeak() {
        if (!DisplayUtils.isDebugEnabled()) {
            return false;
        }
        Context cx = Application.getInstance();
        SharedPreferences prefs = cx.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(NEED_PROMPT_MEMORYLEAK, false);
    }
}
