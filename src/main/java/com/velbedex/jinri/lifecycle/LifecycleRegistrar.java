/*
 * Registers one listener, at most once, with ActivityLifecycleDispatcher to track whether the
 * Application is in the foreground or background. A pause calls scheduleBackground and a resume
 * calls cancelBackground. A resume that finds isBackground set first calls onForeground, passing
 * whether an earlier resume had already happened.
 */
package com.velbedex.jinri.lifecycle;

import android.app.Activity;

import com.velbedex.jinri.system.Application;

public class LifecycleRegistrar {

    private static volatile boolean firstResumeDone = false;
    private static volatile boolean callbacksRegistered = false;

    /**
     * Synchronized together with the callbacksRegistered check, so concurrent calls register a
     * single listener.
     */
    public static synchronized void registerCallbacks(final Application application) {
        if (callbacksRegistered) {
            return;
        }

        ActivityLifecycleDispatcher.registerCallback(
                new ActivityLifecycleDispatcher.ActivityCallbackAdapter() {
                    @Override
                    public void onResumed(String className, Activity activity) {
                        // Checked before cancelBackground, so it still shows whether the app had
                        // gone to the background. On the very first resume, firstResumeDone is
                        // still false when it is passed to onForeground.
                        if (application.isBackground) {
                            initActivity(application, activity);
                        }
                        application.cancelBackground();
                        if (!firstResumeDone) {
                            markFirstResume();
                        }
                    }

                    @Override
                    public void onPaused(String className, Activity activity) {
                        application.scheduleBackground();
                    }
                });

        callbacksRegistered = true;
    }

    private static void initActivity(Application application, Activity activity) {
        application.onForeground(activity, firstResumeDone);
    }

    private static void markFirstResume() {
        firstResumeDone = true;
    }

}
