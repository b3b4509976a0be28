/*
 * Runs the main-process startup sequence. Statistics, networking, the crash handler and push are
 * set up first, then a network check is queued on ThreadHelper. After that, activity tracking,
 * debug tools, library bootstrap and lifecycle callbacks are registered, and the network and
 * external-storage receivers are installed. Debug builds also get the block monitor, WebView
 * remote debugging and a count of started activities that flushes the debug log when it falls to
 * zero. The post-update work (cache cleanup, then storing the build code) runs only when
 * AppVersionPrefs reports an update status other than 3.
 */
package com.velbedex.jinri.startup.init;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.lifecycle.LifecycleRegistrar;
import com.velbedex.jinri.module.cache.CacheCleaner;
import com.velbedex.jinri.module.push.PushController;
import com.velbedex.jinri.module.statistics.UmengManager;
import com.velbedex.jinri.network.NetworkInitializer;
import com.velbedex.jinri.prefs.AppVersionPrefs;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.BlockCanaryConfig;
import com.velbedex.jinri.system.BroadcastHelper;
import com.velbedex.jinri.system.CrashHandler;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.system.ExternalStorageReceiver;
import com.velbedex.jinri.system.ActivityTracker;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.DebugLogger;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.LibraryBootstrap;
import com.velbedex.jinri.utils.StorageUtils;

/**
 * Application 初始化引导器。
 *
 * <h3>职责</h3>
 * <p>在应用主进程启动时，按固定顺序初始化统计、网络、推送、Activity 追踪、
 * 调试工具、广播接收器等基础模块。</p>
 */
public class AppInitializer {
    /** 所属 Application */
    private Application application;
    /** 当前可见（started）Activity 计数，用于判断前后台 */
    private int startedActivityCount;

    public AppInitializer(Application app) {
        this.application = app;
    }

    /** 执行完整初始化流程 */
    public void init() {
        UmengManager.init();
        NetworkInitializer.init();
        initCoreServices();
        PushController.init();
        // The refresh is handed to ThreadHelper under the name "initmanager" with argument 1
        // instead of running inline. registerReceivers later calls the same refresh synchronously
        // on this thread, so the network state is refreshed twice during init.
        ThreadHelper.executeTask(new TimedRunnable("initmanager") {
            @Override
            public void run() {
                NetStatusReceiver.refreshAndCheckNetwork();
            }
        }, 1);

        // 注册 Activity 生命周期回调
        ActivityTracker.register(application);
        // In debug builds this adds a second set of lifecycle callbacks on top of
        // ActivityTracker's, so both receive every activity event.
        initDebugTools();
        LibraryBootstrap.init(application);
        initAnalytics(application);

        setupReceivers();

        // Status 3 skips both the update cache cleanup and the version-code write; any other value
        // runs initDeferred.
        if (AppVersionPrefs.checkUpdateStatus() != 3) {
            initDeferred();
        }
    }

    protected void initDeferred() {
        CacheCleaner.cleanWhenUpdateAsync();
        applyChannelConfig();
    }

    protected void applyChannelConfig() {
        // Repeats the status check from init, so a direct call to this protected method also
        // leaves the stored version code alone when the status is 3.
        if (AppVersionPrefs.checkUpdateStatus() != 3) {
            AppVersionPrefs.setUpdateVersionCode(DeviceInfo.getBuildCode());
        }
    }

    /** 初始化 {@link CrashHandler}。 */
    protected void initCoreServices() {
        // The returned instance is discarded; the call serves to create it early in startup.
        CrashHandler.getInstance();
    }

    /**
     * 注册网络状态与外存状态广播接收器。
     *
     * <p>注册内容：</p>
     * <ol>
     *   <li>{@link ConnectivityManager#CONNECTIVITY_ACTION}：网络连接状态变化通知；</li>
     *   <li>{@link Intent#ACTION_MEDIA_MOUNTED}、{@link Intent#ACTION_MEDIA_UNMOUNTED}、
     *       {@link Intent#ACTION_MEDIA_REMOVED}、{@link Intent#ACTION_MEDIA_BAD_REMOVAL}：
     *       外存挂载/卸载监听。</li>
     * </ol>
     */
    protected void setupReceivers() {
        registerReceivers();
    }

    protected void registerReceivers() {
        // Seeds the shared status flags before the receivers are registered, so readers have
        // current values even if no broadcast ever arrives.
        NetStatusReceiver.refreshAndCheckNetwork();
        ExternalStorageReceiver.mediaAvailable = StorageUtils.isExternalStorageMounted();
        // Same expression ExternalStorageReceiver recomputes on every broadcast it handles.
        ExternalStorageReceiver.notConfigured = !CacheCleaner.isLowStorage();

        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetStatusReceiver networkReceiver = NetStatusReceiver.getInstance();
        BroadcastHelper.registerReceiverSafely(application, networkReceiver, netFilter);

        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: URI as their data, and a filter with no data scheme does
        // not match intents that have data, so without this line none of the four actions would be
        // delivered.
        mediaFilter.addDataScheme("file");
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // A fresh receiver is created on each call, unlike the shared network receiver above.
        ExternalStorageReceiver mediaReceiver = new ExternalStorageReceiver();
        BroadcastHelper.registerReceiverSafely(application, mediaReceiver, mediaFilter);
    }

    /**
     * 创建卡顿监控实例。
     *
     * <p>内部将 {@link Application#imagePipelineReady} 设为 {@code true}，
     * 然后以 {@link BlockCanaryConfig} 为配置创建 {@link com.github.moduth.blockcanary.BlockCanary} 实例。</p>
     *
     * @return {@link com.github.moduth.blockcanary.BlockCanary} 实例
     */
    public com.github.moduth.blockcanary.BlockCanary createPipeline() {
        // The flag is set before install, so it is already true if install throws.
        Application.imagePipelineReady = true;
        return com.github.moduth.blockcanary.BlockCanary.install(application, new BlockCanaryConfig());
    }

    /**
     * 调试工具初始化——仅 Debug 包生效。
     *
     * <p>包含：</p>
     * <ol>
     *   <li>根据配置决定是否启动 {@link com.github.moduth.blockcanary.BlockCanary} 卡顿监控</li>
     *   <li>启用 WebView 远程调试（{@link WebView#setWebContentsDebuggingEnabled}），
     *       SDK ≥ 19</li>
     *   <li>注册 Activity 生命周期回调</li>
     * </ol>
     */
    protected void initDebugTools() {
        if (DisplayUtils.isDebug()) {
            if (ConfigPrefs.needPromptBlock()) {
                // The monitor is both installed and started only when the prompt-block preference
                // is on.
                createPipeline().start();
            }

            // setWebContentsDebuggingEnabled exists only from API 19, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            registerActivityCallbacks();
        }
    }

    /**
     * 注册 Activity 生命周期回调，用于统计前后台可见 Activity 数量。
     *
     * <p>仅在 Debug 包中注册。</p>
     */
    protected void registerActivityCallbacks() {
        if (DisplayUtils.isDebug()) {
            application.registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

                @Override
                public void onActivityStarted(Activity activity) {
                    // Lifecycle callbacks are delivered on the main thread, which is why this
                    // counter is changed without locking.
                    startedActivityCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (DisplayUtils.isDebug() && ConfigPrefs.isTopDebugInfoEnabled()) {
                        DebugLogger.getInstance().log("测试环境");
                    }
                }

                @Override public void onActivityPaused(Activity activity) {}

                @Override
                public void onActivityStopped(Activity activity) {
                    startedActivityCount--;
                    // Zero means every started activity has stopped. For example, two starts
                    // followed by two stops go 1, 2, 1, 0, and the flush happens on the last stop.
                    if (startedActivityCount == 0 && DisplayUtils.isDebug()) {
                        DebugLogger.getInstance().flush();
                    }
                }

                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
        }
    }

    /** 注册生命周期相关回调。 */
    private void initAnalytics(Application application) {
        // Hands the application to LifecycleRegistrar, which registers its own lifecycle
        // callbacks.
        LifecycleRegistrar.registerCallbacks(application);
    }
}
