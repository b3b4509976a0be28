// Stand-in for the Weibo SDK (not served); plain: the Weibo app is not installed here.
// shareMessage answers as Weibo does when the user posts the share: a result intent, through
// doResultIntent, to the activity's callback (_weibo_resp_errcode: 0 ok, 1 cancel, else failed).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = intent.getIntExtra("_weibo_resp_errcode", 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (activity instanceof WbShareCallback) {
            doResultIntent(new Intent().putExtra("_weibo_resp_errcode", 0), (WbShareCallback) activity);
        }
    }
}
