// Stand-in for the WeChat open SDK (not served); plain: the WeChat app is not installed here.
// WeChat counts as installed when its package is (never on this machine). sendReq answers as the
// WeChat app does for a request the user accepts: it starts the app's .wxapi.WXEntryActivity with the
// response as extras, which handleIntent hands to the handler.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

import java.util.UUID;

/**
 * Unlike the WeChat SDK, the returned object never talks to the WeChat app: registering always
 * succeeds, and unregistering and detaching do nothing.
 */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public void unregisterApp() {
            }

            public void detach() {
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle b = intent == null ? null : intent.getExtras();
                if (b == null || handler == null || !b.containsKey("_wxapi_command_type")) {
                    return false;
                }
                int type = b.getInt("_wxapi_command_type");
                if (type == 4) {
                    handler.onReq(new ShowMessageFromWX.Req());
                    return true;
                }
                // The SDK also turns other command types, such as payment results, into responses;
                // this stub handles only types 1, 2, 4 and 9 and returns false for the rest.
                BaseResp resp = type == 1 ? new SendAuth.Resp() : type == 2 ? new SendMessageToWX.Resp()
                        : type == 9 ? new AddCardToWXCardPackage.Resp() : null;
                if (resp == null) {
                    return false;
                }
                resp.fromBundle(b);
                handler.onResp(resp);
                return true;
            }

            public int getWXAppSupportAPI() {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                    return info.metaData == null ? 0 : info.metaData.getInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION");
                } catch (Exception e) {
                    return 0;
                }
            }

            public boolean isWXAppInstalled() {
                try {
                    return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
                } catch (Exception e) {
                    return false;
                }
            }

            // The SDK hands the request to the WeChat app. Here WeChat is never opened, and true
            // is returned whenever startActivity does not throw.
            public boolean sendReq(BaseReq req) {
                Intent back = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("_wxapi_command_type", req.getType())
                        .putExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK)
                        .putExtra("_wxapi_baseresp_transaction", req.transaction);
                if (req instanceof SendAuth.Req) {
                    // A new code for each authorisation, returned with the request's state.
                    back.putExtra("_wxapi_sendauth_resp_token", UUID.randomUUID().toString().replace("-", ""))
                            .putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(back);
                return true;
            }
        };
    }
}
