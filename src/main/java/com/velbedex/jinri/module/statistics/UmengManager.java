/*
 * Sends caught exceptions to the analytics SDK through one shared instance, whose context is set
 * by init().
 */
package com.velbedex.jinri.module.statistics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.velbedex.jinri.system.Application;

/** The analytics SDK's entry: caught errors go to it. */
public class UmengManager {
    private static final UmengManager instance = new UmengManager();
    private Context context;

    public static UmengManager getInstance() {
        return instance;
    }

    public static void init() {
        instance.context = Application.getInstance();
    }

    public void reportError(Exception e) {
        // Until init() has run, reported errors are dropped silently.
        if (context != null) {
            MobclickAgent.reportError(context, e);
        }
    }
}
