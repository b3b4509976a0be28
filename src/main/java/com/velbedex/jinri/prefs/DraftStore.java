/*
 * Saves, reads and removes draft text in preferences files whose name the caller passes in, so one
 * set of methods serves several draft stores. clearAllDrafts wipes only the three files named by
 * the constants here, and drafts saved under any other file name survive it. PrefsCleaner calls
 * clearAllDrafts as part of its full clear.
 */
package com.velbedex.jinri.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbedex.jinri.module.pojo.Draft;
import com.velbedex.jinri.system.Application;

public class DraftStore {

    private static final String SP_DRAFT = "sp_draft";
    private static final String SP_SHARE_DRAFT = "share_draft";
    private static final String SP_MSG_DRAFT = "msg_draft";

    /**
     * The key is the draft's id and the value is its toString() text; saving another draft with
     * the same id replaces the earlier one.
     */
    public static void saveDraft(Draft draft, String spName) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(draft.getId(), draft.toString());
        ConfigPrefs.commitEditor(editor);
    }

    public static void saveText(String key, String value, String spName) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        ConfigPrefs.commitEditor(editor);
    }

    public static void remove(String key, String spName) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        ConfigPrefs.commitEditor(editor);
    }

    /**
     * clear() removes every key in the named file, not only draft entries.
     */
    private static void clearPrefs(String spName) {
        Application app = Application.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        ConfigPrefs.commitEditor(editor);
    }

    public static void clearAllDrafts() {
        clearPrefs(SP_DRAFT);
        clearPrefs(SP_SHARE_DRAFT);
        clearPrefs(SP_MSG_DRAFT);
    }

    public static String getDraftText(String key, String spName) {
        Application app = Application.getInstance();
        SharedPreferences pref = app.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Returns an empty string when nothing is stored under the key.
        return pref.getString(key, "");
    }


}
