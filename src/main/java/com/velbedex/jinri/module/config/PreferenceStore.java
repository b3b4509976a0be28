/*
 * Thin wrapper over one named SharedPreferences file. Each write chooses between asynchronous and
 * synchronous persistence.
 */
package com.velbedex.jinri.module.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velbedex.jinri.utils.a.AppHolder;

public class PreferenceStore {

    protected String name;
    protected SharedPreferences prefs;
    protected boolean syncCommit;

    /**
     * Uses private mode with asynchronous writes.
     */
    public PreferenceStore(String name) {
        this(name, Context.MODE_PRIVATE, false);
    }

    public PreferenceStore(String name, int mode, boolean syncCommit) {
        this.name = name;
        this.syncCommit = syncCommit;
        prefs = AppHolder.getApplication().getSharedPreferences(name, mode);
    }

    /**
     * Here the name parameter is the preference key, and it shadows the file-name field.
     */
    public void putString(String name, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        commitEditor(editor);
    }

    public void commitEditor(SharedPreferences.Editor editor) {
        // apply() updates memory at once and writes to disk in the background. commit() blocks
        // until the disk write finishes. Only syncCommit, or an SDK below 9, forces commit().
        if (Build.VERSION.SDK_INT >= 9 && !syncCommit) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public String getString(String name) {
        // Returns "" when the key is absent, never null.
        return prefs.getString(name, "");
    }

    public void remove(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(name);
        commitEditor(editor);
    }
}
