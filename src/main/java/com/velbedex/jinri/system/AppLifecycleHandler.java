/*
 * Carries out the application's lifecycle work on behalf of Application. initialize installs the
 * RxJava scheduler hook once, sets up the activity dispatcher and runs AppInitializer in the main
 * process, and installs LeakCanary when the preference asks for it. It then loads the version
 * config and subscribes to later updates through onConfigLoaded. Background and foreground
 * switches are debounced: scheduleBackgroundTask queues a 2 second task that sets
 * application.isBackground and runs enterBackground, and markForeground cancels that task by the
 * id kept in backgroundTask. The handler also caches the InputMethodManager, trims image caches
 * and pools on low memory, and forwards receiver bookkeeping to BroadcastReceiverMonitor.
 */
package com.velbedex.jinri.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.dns.HttpDnsManager;
import com.velbedex.fresco.common.memory.MemoryTrimType;
import com.velbedex.fresco.common.memory.MemoryTrimmableManager;
import com.velbedex.jinri.common.rx.AppSchedulers;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.cache.LruBitmapCache;
import com.velbedex.jinri.job.cache.PoolManager;
import com.velbedex.jinri.lifecycle.ActivityLifecycleDispatcher;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.ConfigListener;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.message.monitor.MessageMonitor;
import com.velbedex.jinri.module.pojo.NewVersion;
import com.velbedex.jinri.module.push.PushController;
import com.velbedex.jinri.module.statistics.server.track.AppTimeTracker;
import com.velbedex.jinri.module.subscribe.SubscribeManager;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.startup.init.AppInitializer;
import com.velbedex.jinri.thread.TaskScheduler;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.io.ByteArrayPools;
import com.velbedex.jinri.utils.io.TrimLevel;

/**
 * 应用生命周期实际处理器。
 *
 * <h3>与 Application 的关系</h3>
 * <p>被 {@link Application} 持有，Application 的
 * 生命周期回调委托到此类执行。</p>
 *
 * <h3>核心生命周期</h3>
 * <ol>
 *   <li>{@link #initialize()} - onCreate 时调用，执行所有基础模块初始化</li>
 *   <li>{@link #onConfigLoaded(String)} - 配置 JSON 解析为 {@link NewVersion}</li>
 *   <li>{@link #scheduleBackgroundTask()} / {@link #markForeground()} - 前后台切换</li>
 *   <li>{@link #onLowMemory()} - 系统低内存清缓存</li>
 * </ol>
 *
 * <h3>enter background 判定</h3>
 * <p>{@link #scheduleBackgroundTask()} 安排一个 2 秒后执行 {@link #enterBackground()} 的任务，
 * 在此之前调用 {@link #markForeground()} 则撤销该任务。</p>
 */
class AppLifecycleHandler extends ContextWrapper implements ConfigListener {
    /** RxJava 初始化标志，只初始化一次 */
    private static boolean rxInitialized;

    /** 新版本从配置中心获取的数据 */
    private NewVersion newVersion = null;
    /** 关联的 Application */
    private Application application;
    private long startTimeMillis = System.currentTimeMillis();
    /** 回到前台的次数 */
    private int foregroundCount = 0;
    /**
     * Looked up on the first keyboard call and reused afterwards.
     */
    private InputMethodManager inputMethodManager = null;
    private float scaleFactor = -1.0F;
    /** 延迟进入后台任务的 ID，回到前台时据此取消 */
    private String backgroundTask = null;
    /**
     * volatile so the double-checked creation in getInitializer publishes a fully constructed
     * AppInitializer to other threads.
     */
    private volatile AppInitializer initializer;

    AppLifecycleHandler(Application application) {
        super(application);
        this.application = application;
    }

    /** 初始化 RxJava、初始化器及各种外部 SDK。 */
    void initialize() {
        // The returned instance is discarded; the call creates it before anything else in
        // initialize.
        CrashHandler.getInstance();

        // rxInitialized is static, so the hook is registered once per process even if initialize
        // runs again. RxJavaPlugins rejects a second schedulers hook with an exception.
        if (!rxInitialized) {
            rx.plugins.RxJavaPlugins.getInstance().registerSchedulersHook(AppSchedulers.getInstance());
            rxInitialized = true;
        }

        if (application.isMainProcess()) {
            ActivityLifecycleDispatcher.init(application);
        }

        // Reuses an existing initializer or creates one; the main-process check below decides
        // whether init runs.
        initializer = getInitializer();
        if (application.isMainProcess()) {
            initializer.init();
        } else if (application.isPushProcess()) {
        }

        if (ConfigPrefs.needPromptMemoryLeak()) {
            com.squareup.leakcanary.LeakCanary.install(application);
        }

        // The current value is applied right away. The listener is added afterwards, so later
        // server updates arrive through the same onConfigLoaded path.
        onConfigLoaded(ServerConfigManager.getInstance().getConfigValue(getConfigKey()));
        ServerConfigManager.getInstance().getDispatcher().addListener(this);
    }

    @Override
    public void onConfigLoaded(String jsonData) {
        // A parse exception is swallowed and leaves newVersion as it was, so getNewVersion keeps
        // the previous value, or null if none was parsed.
        try {
            newVersion = JSON.parseObject(jsonData, NewVersion.class);
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getConfigKey() {
        return "jrzjVersion";
    }

    AppInitializer getInitializer() {
        // Double-checked creation locked on this handler: the inner check stops two threads that
        // passed the outer check from each building an initializer.
        if (initializer == null) {
            synchronized (AppLifecycleHandler.this) {
                if (initializer == null) {
                    initializer = new AppInitializer(application);
                }
            }
        }
        return initializer;
    }

    void hideSoftInput(IBinder token) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // Hiding is skipped when the input method is not active.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(token, 0);
        }
    }

    void showSoftInput(View focusView) {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        // Unlike hideSoftInput, no isActive check is made before showing.
        inputMethodManager.showSoftInput(focusView, 0);
    }

    NewVersion getNewVersion() {
        return newVersion;
    }

    /** 低内存回调：释放图片缓存与内存池。 */
    void onLowMemory() {
        // Nothing is trimmed in the push process.
        if (!application.isPushProcess()) {
            UploadLogger.logVerbose("ApplicationActivity", "onLowMemory");
            LruBitmapCache cache = BitmapCache.getCache();
            if (cache != null) {
                // In the background the bitmap cache is trimmed with argument 40. In the
                // foreground it is cleared completely.
                if (application.isBackground) {
                    cache.trimMemory(40);
                } else {
                    cache.clear();
                }
            }

            if (application.isBackground) {
                MemoryTrimmableManager.getInstance().trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            } else {
                MemoryTrimmableManager.getInstance().trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
            }

            // The byte-array and object pools are trimmed at LOW_MEMORY in both states.
            ByteArrayPools.getInstance().trimAll(TrimLevel.LOW_MEMORY);
            PoolManager.getInstance().trim(TrimLevel.LOW_MEMORY);
        }
    }

    /** 进入后台时停止消息监控并记录统计。 */
    private void flushStatistics() {
        MessageMonitor.getInstance().stop();
        AppTimeTracker.trackAppTotalTime();
    }

    /** 回到前台时在后台线程刷新必要数据。 */
    private void requestForegroundData(Context context) {
        AppTimeTracker.trackAppStart();
        // Only the start time is tracked on the calling thread. The push, monitor, network,
        // config, DNS, subscription and user-info calls run in order in one task named "foreground
        // req" with argument 3.
        ThreadHelper.executeTask(new TimedRunnable("foreground req") {
            @Override
            public void run() {
                PushController.getInstance().reportCurrentClientId();
                MessageMonitor.getInstance().start();
                NetStatusReceiver.refreshNetwork();
                ServerConfigManager.getInstance().syncServer();
                HttpDnsManager.getInstance().resetAll();
                SubscribeManager.getInstance().refreshSubscriptions();
                UserCenterManager.getInstance().uploadUserInfo();
            }
        }, 3);
    }

    private void cancelBackgroundTask() {
        // The null check makes repeated cancels harmless, and clearing the id prevents a later
        // cancel from reusing a finished task's id.
        if (backgroundTask != null) {
            TaskScheduler.getInstance().cancel(backgroundTask);
            backgroundTask = null;
        }
    }

    /**
     * 安排延迟进入后台的任务。
     *
     * <p>2 秒后标记后台状态并执行 {@link #enterBackground()}。</p>
     */
    void scheduleBackgroundTask() {
        // Any pending task is cancelled first, so repeated calls restart the 2 second window
        // instead of stacking. For example, calls at 0 ms and 1500 ms lead to a single run at
        // about 3500 ms.
        cancelBackgroundTask();
        backgroundTask = TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the background work, on whatever thread TaskScheduler
                // runs tasks; the field is volatile in Application so other threads see it.
                application.isBackground = true;
                enterBackground();
            }
        }, 2000L);
    }

    /** 撤销延迟进入后台的任务，并清除后台标志。 */
    void markForeground() {
        cancelBackgroundTask();
        // The flag is cleared even when no task was pending, which also undoes a background state
        // already entered; foreground work itself runs from onForeground.
        application.isBackground = false;
    }

    /** 处理进入后台的逻辑：上报统计 + 发送广播。 */
    private void enterBackground() {
        UploadLogger.logInfo("application", "background");
        flushStatistics();
        Intent intent = new Intent();
        // Sent through BroadcastHelper, so receivers get this action only as that helper's
        // permission handling allows.
        intent.setAction("com.velbedex.jinri.enter.background");
        BroadcastHelper.sendBroadcastWithPermission(application, intent);
    }

    /** 处理回到前台的逻辑。 */
    void onForeground(Context context, boolean fromBootRoom) {
        UploadLogger.logInfo("application", "foreground");
        incrementForegroundCount();
        requestForegroundData(context);
    }

    /** 回到前台次数 +1。 */
    synchronized void incrementForegroundCount() {
        // synchronized keeps concurrent foreground notifications from losing an increment.
        ++foregroundCount;
    }

    /** 记入广播接收器监控。 */
    public void addReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Records the registration for monitoring only; the receiver itself is not registered with
        // the system here.
        BroadcastReceiverMonitor.register(receiver, filter);
    }

    /** 清除广播接收器监控记录。 */
    public void removeReceiver(BroadcastReceiver receiver) {
        BroadcastReceiverMonitor.unregister(receiver);
    }

}
