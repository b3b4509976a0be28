/*
 * Bridges app screens and the WeChat SDK for sharing and sign-in. onCreate reads optional share
 * data and an action code from the launching intent and stores the share data through ShareHelper.
 * It then either shows a share dialog, asks WXApiManager to start auth, or asks it to send a
 * share. Next it passes the intent to the manager so any SDK callback is dispatched, and finishes.
 * Later callbacks arrive through onNewIntent, and onDestroy drops the context the singleton
 * manager holds.
 */
package com.velbedex.jinri.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbedex.jinri.module.login.account.UserInfoCache;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.wxapi.share.WXApiManager;

public class WXEntryActivity extends Activity {
    /**
     * Stays null unless the launching intent carried a share_data extra; sendShareAction forwards
     * it as it is.
     */
    private ShareData shareData;
    private int action;

	public static boolean isWeixinInstalled()
	{
		return WXApiManager.getInstance().isWeixinInstalled();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		// A failed cast or save is only logged, so the action handling below still runs.
		try {
			if (intent != null && intent.hasExtra("share_data")) {
				shareData = (ShareData) intent.getSerializableExtra("share_data");  // 设置微信分享时的参数
				ShareHelper.saveShareData(shareData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 根据目的不同选择对应步骤
			if (intent != null && intent.hasExtra("velbedex_do_something_with_weixin")) {
				int action = intent.getIntExtra("velbedex_do_something_with_weixin", 0);
				this.action = action;
				// The action is stored in the cache before any auth or share request is sent.
				UserInfoCache.WXUserInfoCache.getInstance().setDoWhat(action);

				boolean loginForShareWeixin = intent.getBooleanExtra("velbedex_login_for_share_weixin", false);
				String loginStrategy = intent.hasExtra("velbedex_do_weixin_auth_and_other") ? intent.getStringExtra("velbedex_do_weixin_auth_and_other") : null;


				// The branch order decides which request is sent: the "auth" strategy wins over
				// all others. For example, action 32 with strategy "auth" shows the dialog rather
				// than requesting only_get_oauth auth.
				if ("auth".equals(loginStrategy)) {                                              // 登录授权
					 ShareHelper.showShareDialog(this, action);
				} else if (loginForShareWeixin && (100 == action || 101 == action || 4 == action  || 8 == action || 1024 == action || 2048 == action)) {
					startAuth("do_weixin_auth_and_other");
				} else if (32 == action) {
					startAuth("only_get_oauth");
				} else {
					sendShareAction(action);
				}
			}

			// This runs on every creation, and it also makes this activity the manager's current
			// context.
			WXApiManager.getInstance().handleIntent(this, getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception, so the activity always closes at the end of onCreate.
			finish();
		}
	}

	private void startAuth(String loginStrategy) {
			 WXApiManager.getInstance().startAuth(loginStrategy);
	}

	// 微信分享
	public void sendShareAction(int action) {
		WXApiManager.getInstance().setShareData(shareData);
		WXApiManager.getInstance().sendShare(action);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest callback.
		setIntent(intent);
		WXApiManager.getInstance().handleIntent(this, intent);
	}

	protected void onDestroy() {
		// Clears the context before teardown so the singleton does not keep this finished
		// activity.
		WXApiManager.getInstance().clearContext();
		super.onDestroy();
	}
}
