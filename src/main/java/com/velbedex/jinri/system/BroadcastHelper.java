/*
 * Sends broadcasts under one fixed receiver permission, and registers receivers without letting a
 * registration failure propagate.
 */
package com.velbedex.jinri.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 统一发送广播和注册广播的帮助类
 *
 */

public class BroadcastHelper {

    public static void sendBroadcastWithPermission(Context context, Intent intent) {
        // Only receivers that hold this permission get the intent.
        context.sendBroadcast(intent, "com.velbedex.jinri.permisson.ACTION");
    }

    public static void registerReceiverSafely(Context context, BroadcastReceiver broadcastReceiver , IntentFilter intentFilter) {
        try {
            // Any exception here is printed and swallowed, so callers get no signal of failure.
            context.registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
