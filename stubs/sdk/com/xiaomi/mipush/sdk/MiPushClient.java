// Stand-in for the Xiaomi push SDK client (com.xiaomi.mipush.sdk.MiPushClient), which is not
// served: registration does nothing and there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static void unregisterPush(Context context) {
    }
}
