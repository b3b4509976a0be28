// Stand-in for the QQ open SDK (not served); plain: the QQ app is not installed here.
// getUserInfo answers as QQ does for a signed-in token: a nickname and avatar made from its openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        String id = token.openId;
        String avatar = "http://q.avatar.example/" + id + "/";
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + id.substring(0, Math.min(4, id.length())))
                    .put("gender", "1").put("figureurl_qq_1", avatar + "40").put("figureurl_qq_2", avatar + "100"));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "bad response", e.getMessage()));
        }
    }
}
