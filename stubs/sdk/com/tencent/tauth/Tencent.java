// Stand-in for the QQ open SDK (not served); plain: the QQ app is not installed here.
// login and shareToQQ answer as QQ does when the user accepts. login completes the listener with a
// new openid, access token and expiry. shareToQQ answers as QQ's screen does when it closes: the
// sharing activity gets RESULT_OK with key_error_code 0 and key_response {"ret":0} under the request
// code below, on its main thread; the stand-in hands that result over (by reflection) as the system
// would, and onActivityResultData then passes it to the listener (key_error_code / key_response).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Tencent {
    /** The request code of the QQ screens whose results come back through onActivityResultData. */
    private static final int REQUEST_CODE = 11101;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        int code = data.getIntExtra("key_error_code", 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        try {
            String response = data.getStringExtra("key_response");
            listener.onComplete(response == null ? new JSONObject() : new JSONObject(response));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
        return true;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED && listener != null) {
            listener.onCancel();
            return true;
        }
        return handleResultData(data, listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0)
                    .put("openid", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US))
                    .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US))
                    .put("expires_in", String.valueOf(TimeUnit.DAYS.toSeconds(90))));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
        return 0;
    }

    public void shareToQQ(final Activity activity, Bundle params, final IUiListener listener) {
        final Intent result = new Intent().putExtra("key_error_code", 0).putExtra("key_response", "{\"ret\":0}");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, result);
                } catch (ReflectiveOperationException e) {
                    listener.onError(new UiError(-4, "result not delivered", e.getMessage()));
                }
            }
        });
    }

    public void releaseResource() {
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public QQToken getQQToken() {
        return token;
    }
}
