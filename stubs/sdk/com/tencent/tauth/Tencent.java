// Stand-in for the QQ open SDK (not served); plain: the QQ app is not installed here.
// login and shareToQQ answer as QQ does when the user accepts: the listener completes (login with a
// new openid, access token and expiry). A result intent sent back to the request code below still
// reaches the listener (key_error_code / key_response).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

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

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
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
