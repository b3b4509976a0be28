/*
 * Static holder for the process-wide Application and AppCallback; each setter just replaces the
 * stored reference, and each getter returns null until its setter has run.
 */
package com.velbedex.jinri.utils.a;

import android.annotation.SuppressLint;
import android.app.Application;

/**
 * 应用级容器
 */
public class AppHolder {
    /**
     * Held statically for the app's lifetime; AppCallback.getAppKey reads it by default, so it
     * must be set before that call.
     */
    @SuppressLint("StaticFieldLeak")
    private static Application application = null;
    private static AppCallback callback = null;

    /**
     * 设置应用
     *
     * @param application
     */
    public static void setApplication(Application application) {
        AppHolder.application = application;
    }

    /**
     * 获取应用
     *     Android应用原来的Application
     *
     * @return
     */
    public static Application getApplication(){
        return application;
    }


    /**
     * 设置应用回调
     *
     * @param callback
     */
    public static void setCallback(AppCallback callback) {
        AppHolder.callback = callback;
    }

    /**
     * 获取全局回调
     * @return
     */
    public static AppCallback getCallback() {
        return callback;
    }

}
