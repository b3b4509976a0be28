/*
 * Receives WeChat payment callbacks. Each creation builds and registers its own API object and
 * hands the intent to the SDK, with this activity as the event handler. onResp formats the
 * response fields into a JSON-like string and passes it to every non-null listener, then finishes.
 * Listeners live in one static list shared by all instances, and both access paths are
 * synchronized on the class.
 */
package com.velbedex.jinri.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbedex.jinri.system.Application;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public static interface PayResultListener {
		public void onPayResult(String resultJson);
	}

	private IWXAPI api;
	/**
	 * Static so listeners added before this activity starts still get the result.
	 */
	private static List<WXPayEntryActivity.PayResultListener> listeners = new ArrayList<WXPayEntryActivity.PayResultListener>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(Application.getInstance(), "YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");
		try {
			// If this throws, the exception is ignored, and finish is only reached through onResp.
			api.handleIntent(this.getIntent(), this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		try {
			api.handleIntent(intent, this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		try {
			// For example, errCode 0 and transaction "t1" give {errCode:"0", transaction:"t1",
			// ...}; errStr is written under the key errMeg.
			notifyListeners("{errCode:\"" + resp.errCode + "\", transaction:\"" + resp.transaction + "\", openId:\""
					+ resp.openId + "\", type:\"" + resp.getType() + "\", errMeg:\"" + resp.errStr + "\"}");
		} catch (Exception e) {
		}
		// This sits outside the try, so the activity closes even when a listener throws.
		finish();
	}

	public synchronized static void addListener(WXPayEntryActivity.PayResultListener listener) {
		listeners.add(listener);
	}

	private synchronized static void notifyListeners(String resultJson) {
		// Runs under the class lock, so an addListener call from another thread waits until every
		// listener has returned.
		if (null != listeners && listeners.size() > 0) {
			for (final WXPayEntryActivity.PayResultListener listener : listeners) {
				if (null != listener) {
					listener.onPayResult(resultJson);
				}
			}
		}
	}

}
