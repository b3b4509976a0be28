/*
 * Holds one pending ResultCallback for a WeChat response: dispatchResult calls it and then clears
 * it, so each callback fires at most once and later responses are dropped until a new one is set.
 */
package com.velbedex.jinri.wxapi.share;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WXResponseDispatcher {

	private IWXAPI api;

	// 回调函数
	public static interface ResultCallback {
		public void onResult(BaseResp resp);
	}

	WXResponseDispatcher(IWXAPI api) {
		this.api = api;
		callback = null;
	}

	void dispatchResult(BaseResp resp) {
		if (callback != null) {
			callback.onResult(resp);
			callback = null;
		}
	}

	public ResultCallback callback;
    private static final String TAG = WXResponseDispatcher.class.getSimpleName();
}
