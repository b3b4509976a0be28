/*
 * Passes Activity lifecycle events to ActivityCallback listeners. When isMainProcess is true, init
 * hooks the Application's lifecycle callbacks to a ForwardingCallback, which also goes to
 * IpcClient through addService and sends each event to the static callbacks list. In every other
 * process, init hooks them to a DeferredCallback instead. That callback queues events until
 * IpcClient connects, then sends them to a proxy made by IpcClient.createProxy. The shared hook
 * passes each activity's class name and null in place of the Activity. init must run before
 * registerCallback.
 */
package com.velbedex.jinri.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.velbedex.base.module.ipcframework.toolbox.IpcClient;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleDispatcher {

    /**
     * Set only on the main-process path, at the same time as callbacks. It stays false in other
     * processes.
     */
    private static boolean initialized = false;
    /**
     * The copy-on-write list lets ForwardingCallback loop over a snapshot, so a registration made
     * during dispatch does not throw ConcurrentModificationException. It stays null until init
     * runs on the main-process path.
     */
    private static CopyOnWriteArrayList<ActivityCallback> callbacks;

    /**
     * Each call registers a new set of lifecycle hooks, so calling it twice sends every event
     * twice.
     */
    public static void init(Application application) {
        if (application.isMainProcess()) {
            CallbackForwarder.install(application);
            callbacks = new CopyOnWriteArrayList<>();
            initialized = true;
        } else {
            DeferredLifecycle.install(application);
        }
    }

    /**
     * Before init, it throws a RuntimeException when DisplayUtils.isOtherProcess() is true;
     * otherwise it only logs a debug line and goes on. The contains check by equals skips
     * duplicates, so each listener gets each event once.
     */
    public static synchronized void registerCallback(ActivityCallback callback) {
        if (!initialized) {
            if (DisplayUtils.isOtherProcess())
                throw new RuntimeException("register in other process is not support");
            else
                UploadLogger.logDebug("MultiProcessActivityManager", "");
        }
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Adapts the platform's lifecycle callbacks to ActivityCallback, passing the component class
     * name and null for the Activity. Events for a null activity are skipped.
     */
    private static void attachLifecycleCallbacks(Application application, final ActivityCallback callback) {
        application.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity != null)
                    callback.onCreated(activity.getComponentName().getClassName(), null);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity != null)
                    callback.onStarted(activity.getComponentName().getClassName(), null);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity != null)
                    callback.onResumed(activity.getComponentName().getClassName(), null);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (activity != null)
                    callback.onPaused(activity.getComponentName().getClassName(), null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity != null)
                    callback.onStopped(activity.getComponentName().getClassName(), null);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                if (activity != null)
                    callback.onSaveInstanceState(activity.getComponentName().getClassName(), null);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != null)
                    callback.onDestroyed(activity.getComponentName().getClassName(), null);
            }
        });
    }

    private static class DeferredLifecycle {

        /**
         * The single queueing callback for this process. The connection listener below reaches it
         * through this field.
         */
        private static DeferredCallback deferred;

        private static void install(final Application application) {
            deferred = new DeferredCallback();
            attachLifecycleCallbacks(application, deferred);
            // The listener is set before connect(application) is called, so it is already in place
            // for the connection events.
            IpcClient.getInstance().setConnectionListener(new IpcClient.ConnectionListener() {
                @Override
                public void onConnected() {
                    ActivityCallback proxy = IpcClient.createProxy(ActivityCallback.class);
                    // Flushes the queued events first. Then the same callback forwards later
                    // events straight to the proxy.
                    deferred.setTarget(proxy);
                }

                @Override
                public void onDisconnected() {
                    // On disconnect, queued events are dropped, not replayed. Later events are
                    // queued again until the next connection.
                    deferred.clearPending();
                    deferred.setTarget(null);
                }

            }).connect(application);
        }

        private static class DeferredCallback implements ActivityCallback {

            private ActivityCallback target;
            /**
             * Queued events in arrival order, each holding its captured class name and Activity.
             */
            private ArrayList<Runnable> pending = new ArrayList<>();

            @Override
            public void onCreated(final String className, final Activity activity) {
                // Each method wraps its call in a Runnable, so post can run it at once or keep it
                // for later replay.
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onCreated(className, activity);
                    }
                });
            }

            @Override
            public void onStarted(final String className, final Activity activity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onStarted(className, activity);
                    }
                });
            }

            @Override
            public void onResumed(final String className, final Activity activity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onResumed(className, activity);
                    }
                });
            }

            @Override
            public void onPaused(final String className, final Activity activity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onPaused(className, activity);
                    }
                });
            }

            @Override
            public void onStopped(final String className, final Activity activity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onStopped(className, activity);
                    }
                });
            }

            @Override
            public void onSaveInstanceState(final String className, final Activity activity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onSaveInstanceState(className, activity);
                    }
                });
            }

            @Override
            public void onDestroyed(final String className, final Activity activity) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        target.onDestroyed(className, activity);
                    }
                });
            }

            /**
             * The target is assigned before replay, so every queued Runnable calls the new target.
             * With a null target, any queued Runnable would throw NullPointerException, so the
             * queue must be empty before setTarget(null).
             */
            public void setTarget(ActivityCallback target) {
                this.target = target;
                for (Runnable runnable : pending) {
                    runnable.run();
                }
                pending.clear();
            }

            public void clearPending() {
                if (pending != null) {
                    pending.clear();
                }
            }

            /**
             * Runs the event at once when a target is set and queues it otherwise. For example,
             * started and resumed events that arrive before connection are replayed in that order
             * by setTarget.
             */
            private void post(Runnable runnable) {
                if (target != null) {
                    runnable.run();
                } else {
                    pending.add(runnable);
                }
            }

        }

    }

    /**
     * On the main-process path, one ForwardingCallback is both added to IpcClient through
     * addService and hooked to this process's activity lifecycle.
     */
    private static class CallbackForwarder {

        private static void install(Application application) {
            ForwardingCallback callback = new ForwardingCallback();
            IpcClient.getInstance().addService(callback).clearSerializer();
            attachLifecycleCallbacks(application, callback);
        }

        private static class ForwardingCallback implements ActivityCallback {

            @Override
            public void onCreated(String className, Activity activity) {
                // Listeners are called in registration order. An exception thrown by one listener
                // stops the loop, so the listeners after it miss that event.
                for (ActivityCallback callback : callbacks) {
                    callback.onCreated(className, activity);
                }
            }

            @Override
            public void onStarted(String className, Activity activity) {
                for (ActivityCallback callback : callbacks) {
                    callback.onStarted(className, activity);
                }
            }

            @Override
            public void onResumed(String className, Activity activity) {
                for (ActivityCallback callback : callbacks) {
                    callback.onResumed(className, activity);
                }
            }

            @Override
            public void onPaused(String className, Activity activity) {
                for (ActivityCallback callback : callbacks) {
                    callback.onPaused(className, activity);
                }
            }

            @Override
            public void onStopped(String className, Activity activity) {
                for (ActivityCallback callback : callbacks) {
                    callback.onStopped(className, activity);
                }
            }

            @Override
            public void onSaveInstanceState(String className, Activity activity) {
                for (ActivityCallback callback : callbacks) {
                    callback.onSaveInstanceState(className, activity);
                }
            }

            @Override
            public void onDestroyed(String className, Activity activity) {
                for (ActivityCallback callback : callbacks) {
                    callback.onDestroyed(className, activity);
                }
            }

        }

    }

    /**
     * Gives empty bodies for all seven events, so a subclass overrides only the ones it needs, as
     * LifecycleRegistrar does with onResumed and onPaused.
     */
    public static abstract class ActivityCallbackAdapter implements ActivityCallback {

        @Override
        public void onCreated(String className, Activity activity) {

        }

        @Override
        public void onStarted(String className, Activity activity) {

        }

        @Override
        public void onResumed(String className, Activity activity) {

        }

        @Override
        public void onPaused(String className, Activity activity) {

        }

        @Override
        public void onStopped(String className, Activity activity) {

        }

        @Override
        public void onSaveInstanceState(String className, Activity activity) {

        }

        @Override
        public void onDestroyed(String className, Activity activity) {

        }

    }

    /**
     * The listener contract for seven lifecycle events. className is the activity's component
     * class name. activity may be null, because attachLifecycleCallbacks always passes null.
     */
    public interface ActivityCallback {

        void onCreated(String className, Activity activity);

        void onStarted(String className, Activity activity);

        void onResumed(String className, Activity activity);

        void onPaused(String className, Activity activity);

        void onStopped(String className, Activity activity);

        void onSaveInstanceState(String className, Activity activity);

        void onDestroyed(String className, Activity activity);

    }

}
