/*
 * Turns a push payload into a feed deep link and opens it from the application context.
 */
package com.velbedex.jinri.module.push;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class PushRouter {
	/**
	 * 打开推送内容中指定的feed
	 */
	public static void openFeed(String text, Application app) {
		try {
			JSONObject root = new JSONObject(text);
			Uri uri = Uri.parse(String.format("jinrizuijia://router?cgi=getFeedIdsContent&feedId=%s&channelId=%s", root.optString("feedId"), "push"));
			Intent intent = new Intent();
			intent.setData(uri);
			// NEW_TASK is needed because the Application context has no activity task. A missing
			// feedId becomes "", and any parse or launch failure is only logged.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(intent);
		} catch (Exception e) {
			Log.e("PushRouter", "openFeed failed", e);
		}
	}
}
