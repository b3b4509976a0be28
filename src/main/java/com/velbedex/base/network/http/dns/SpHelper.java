/*
 * Static helpers that read, write and remove one string in an app-private SharedPreferences file
 * named by spFileName. Edits are committed through SettingsHelper.applyEdit, and every exception
 * is swallowed, so callers get no signal of failure.
 */
package com.velbedex.base.network.http.dns;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.b.SettingsHelper;

public class SpHelper {

	/*******
	 * SharedPrefences 方法封装
	 * **************/
	public static void putString(String key, String value,String spFileName) {
		try {
			SharedPreferences sp = NetworkContext.getContext().getSharedPreferences(
					spFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(key, value);
			SettingsHelper.applyEdit(editor);
		} catch (Exception e) {
		}
	}

	public static String getString2(String key, String spFileName) {
		// Stays empty when the key is absent or the read throws.
		String ret = "";
		try {
			SharedPreferences sp = NetworkContext.getContext().getSharedPreferences(
					spFileName, Context.MODE_PRIVATE);
			ret = sp.getString(key, "");
		} catch (Exception e) {
		}

		return ret;
	}


	public static void removeKey(String key,String spFileName) {
		try {
			SharedPreferences sp = NetworkContext.getContext().getSharedPreferences(
					spFileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(key);
			SettingsHelper.applyEdit(editor);
		} catch (Exception e) {
		}
	}

}
