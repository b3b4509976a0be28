/*
 * Reads and writes boolean and string values in the app's default SharedPreferences. The
 * preferences object and one Editor are created on first use and cached in static fields. Every
 * getter and putter returns the default or does nothing when the context is null or the key is
 * null or empty, so callers may pass either unchecked. Writes go through apply, which updates the
 * in-memory values at once and writes to disk asynchronously.
 */
package com.velbedex.jinri.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;

/**
 * 共享文件的工具类
 * <p/>
 * 用法参考：
 * <p/>
 * SharedPrefUtils.putBoolean(context, "HOBBY_CHANGED", true);
 * <p/>
 * boolean haveHobbyChanged = SharedPrefUtils.getBoolean(context, "HOBBY_CHANGED", false);
 */
public class SharedPrefUtils {
    /**
     * Built from whichever context reaches getPrefs first; later contexts only serve the null
     * check and do not replace it.
     */
    private static SharedPreferences defaultPrefs;
    /**
     * A single Editor is reused for every put, and apply is called after each one.
     */
    private static SharedPreferences.Editor editor;
    private static Map<String, SharedPreferences> prefsByName;
    private static Map<String, SharedPreferences.Editor> editorsByName;

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context == null || TextUtils.isEmpty(key) ? defaultValue
                : getPrefs(context).getBoolean(key, defaultValue);
    }


    public static String getString(Context context, String key, String defaultValue) {
        return context == null || TextUtils.isEmpty(key) ? defaultValue
                : getPrefs(context).getString(key, defaultValue);
    }


    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.apply();
    }


    public static void putString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * synchronized so two first calls at once still create only one cached instance.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return defaultPrefs;
    }


    /**
     * The editor comes from getPrefs, so it always edits the same cached default preferences.
     */
    private static synchronized SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPrefs(context).edit();
        }
        return editor;
    }
}
