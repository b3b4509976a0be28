/*
 * Looks up a stored upload image path by request URL in its own preferences file, and can wipe
 * that file entirely. PrefsCleaner.clearAllPrefs calls the clear method.
 */
package com.velbedex.jinri.prefs;

import android.content.SharedPreferences;

import com.velbedex.jinri.system.Application;

public class UploadImagePrefs {
    private static final String SP_NAME = "sp_upload_image_path";

    public static void clearUploadImagePaths() {
        android.content.Context context = Application.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        ConfigPrefs.commitEditor(editor);
    }

    public static String getUploadImagePath(String strRequestUrl) {
        android.content.Context context = Application.getInstance();
        SharedPreferences preferences = context.getSharedPreferences(SP_NAME, android.content.Context.MODE_PRIVATE);
        // The request URL is the key; an unknown URL gives an empty string.
        return preferences.getString(strRequestUrl, "");
    }
}
