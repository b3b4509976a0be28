package com.velbedex.jinri.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbedex.jinri.utils.a.AppHolder;

/**
 * Limits how often an upgrade prompt is offered: at most tipsCount times per key, and not again
 * within intervalDays of the last time.
 */
public class UpgradeHelper {
    public interface UpgradeCallback {
        void onConfirm();
    }

    public static void upgrade(String key, int tipsCount, int intervalDays, UpgradeCallback callback) {
        SharedPreferences sp = AppHolder.getApplication().getSharedPreferences("sp_upgrade", Context.MODE_PRIVATE);
        int count = sp.getInt(key + "_count", 0);
        long now = System.currentTimeMillis();
        if (count >= tipsCount || now - sp.getLong(key + "_time", 0) < intervalDays * 24L * 3600 * 1000) return;
        sp.edit().putInt(key + "_count", count + 1).putLong(key + "_time", now).apply();
        callback.onConfirm();
    }
}
