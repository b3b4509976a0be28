// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which is not served: no push
// connection is made; it hands out a fixed local client id once initialised.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String clientId = "";

    public static PushManager getInstance() {
        return instance;
    }

    public <T extends Service> void initialize(Context context, Class<T> service) {
        clientId = "standin-" + context.getPackageName();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public void turnOffPush(Context context) {
    }

    public void turnOnPush(Context context) {
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int action) {
        return false;
    }
}
