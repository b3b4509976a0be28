package com.velbedex.jinri.module.push.getuipush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service the push SDK runs its connection in (given to PushManager.initialize). */
public class GetuiPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
