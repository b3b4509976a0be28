/*
 * Stores the version code recorded for an update in its own preferences file and compares it with
 * the running build to report one of three update states. checkUpdateStatus reads through
 * getUpdateVersionCode, so a value saved by setUpdateVersionCode changes its result on the next
 * call.
 */
package com.velbedex.jinri.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.DeviceInfo;

public class AppVersionPrefs {


    private static final String SP_NAME = "sp_update_version_code";
    private static final String KEY_VERSION_CODE = "sp_update_version_code";

    public static void setUpdateVersionCode(int versionCode) {
        Context context = Application.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_VERSION_CODE, versionCode);
        // Writes through ConfigPrefs.commitEditor, so on API 9 and above the write to disk happens
        // in the background.
        ConfigPrefs.commitEditor(editor);
    }

    public static int getUpdateVersionCode() {
        Context context = Application.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The default of 1 equals HAS_NOT_UPDATE_CONTENT, so an absent value and a stored code of
        // 1 both read as "never checked".
        return prefs.getInt(KEY_VERSION_CODE, 1);
    }


    public static final int HAS_NOT_UPDATE_CONTENT = 1;	//　从来没有检查更新
    public static final int HAS_UPDATE_CONTENT = 2;		// 有更新
    public static final int HAS_UPDATE_COMPLETE = 3;	// 已经完成更新

    public static int checkUpdateStatus() {
        int versionCode = getUpdateVersionCode();
        int ret = 0;
        if (versionCode != HAS_NOT_UPDATE_CONTENT) {
            // Example: stored 57 with build code 58 gives HAS_UPDATE_CONTENT; stored 58 with build
            // code 58 gives HAS_UPDATE_COMPLETE.
            if (DeviceInfo.getBuildCode() != versionCode) {
                ret = HAS_UPDATE_CONTENT;
            } else {
                ret = HAS_UPDATE_COMPLETE;
            }
        } else {
            ret = HAS_NOT_UPDATE_CONTENT;
        }

        return ret;
    }

}
