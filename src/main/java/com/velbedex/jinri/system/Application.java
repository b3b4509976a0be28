/*
 * Acts as the process-wide Application object. The constructor stores the instance and registers
 * it with AppHolder. attachBaseContext records the process name, installs an uncaught-exception
 * handler that kills the process, installs MultiDex and creates the AppLifecycleHandler delegate.
 * onCreate and onLowMemory forward to the delegate only in the process named "main". The keyboard,
 * version, background/foreground and receiver methods forward whenever a delegate exists. It also
 * owns a main-thread Handler for posting tasks and the volatile isBackground flag that the
 * delegate flips.
 */
package com.velbedex.jinri.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.velbedex.jinri.module.pojo.NewVersion;
import com.velbedex.jinri.startup.SystemUtils;
import com.velbedex.jinri.utils.a.AppCallback;
import com.velbedex.jinri.utils.a.AppHolder;

/**
 * 应用全局 Application。
 *
 * <h3>生命周期委托</h3>
 * <p>主要逻辑委托给 {@link AppLifecycleHandler}：</p>
 * <ul>
 *   <li>{@link #attachBaseContext} - 解析进程名、设置未捕获异常处理、安装 MultiDex、创建委托</li>
 *   <li>{@link #onCreate} - 仅主进程执行委托的初始化</li>
 *   <li>{@link #onLowMemory} - 仅主进程执行低内存处理</li>
 * </ul>
 *
 * <h3>静态上下文</h3>
 * <p>通过静态字段持有全局唯一引用，并注册为 {@link AppCallback}：</p>
 * <ul>
 *   <li>{@link #instance} - 静态 Application 唯一实例</li>
 *   <li>{@link #mainHandler} - 主线程 Handler（post Runnable）</li>
 * </ul>
 */
public class Application extends android.app.Application implements AppCallback {
    public static final Object lock = new Object();
    public static volatile boolean initialized = false;
    public static boolean debugReady = false;
    /** 创建卡顿监控实例时置为 true */
    public static boolean imagePipelineReady = false;
    /** 静态 Application 单例 */
    private static Application instance = null;

    /** 委托生命周期处理器 */
    private AppLifecycleHandler delegate;
    private String processName;

    /**
     * Built during Application construction, which happens on the main thread, so the handler is
     * bound to the main looper.
     */
    private Handler mainHandler = new Handler();
    /** 延迟进入后台后置为 true，回到前台时置为 false */
    public volatile boolean isBackground = true;
    private boolean created = true;
    /** 创建时的时间戳 */
    private final long startTimeMillis = System.currentTimeMillis();

    /**
     * 构造时注册为 {@link AppCallback} 委托和 Application 引用。
     */
    public Application() {
        // Set in the constructor, so getInstance can return this object before attachBaseContext
        // has given it a base context.
        instance = this;
        AppHolder.setApplication((android.app.Application) this);
        AppHolder.setCallback(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // isMainProcess and isPushProcess compare this value exactly with "main" and "push".
        processName = SystemUtils.getProcessName(base);

        // Replaces any default handler set before it. The throwable is not logged; the process is
        // killed, and System.exit is tried as a fallback.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Throwable ignored) {}
                try {
                    System.exit(0);
                } catch (Throwable ignored) {}
            }
        });

        // delegate is assigned only here; the null checks in the other methods cover calls that
        // arrive before this point.
        initDelegate();
    }

    /** 安装 MultiDex 并创建生命周期委托。 */
    private void initDelegate() {
        // MultiDex is installed before the delegate is constructed, so classes in secondary dex
        // files can be loaded for it.
        android.support.multidex.MultiDex.install(this);
        delegate = new AppLifecycleHandler(this);
    }

    /** 主进程 onCreate：执行所有基础模块初始化。 */
    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes skip initialization entirely.
        if (isMainProcess() && delegate != null) {
            delegate.initialize();
        }
    }

    /** 获取全局 Application 实例。 */
    public static Application getInstance() {
        return instance;
    }

    /** 接口实现：将 Runnable 提交到主线程执行。 */
    @Override
    public boolean postTask(Runnable task) {
        // Returns Handler.post's result, which is false when the main looper is quitting.
        return mainHandler.post(task);
    }

    public boolean postDelayed(Runnable task, long delayMillis) {
        return mainHandler.postDelayed(task, delayMillis);
    }

    /** 隐藏软键盘。 */
    public void hideKeyboard(IBinder token) {
        if (delegate != null)
            delegate.hideSoftInput(token);
    }

    /** 显示软键盘。 */
    public void showKeyboard(View focusView) {
        if (delegate != null)
            delegate.showSoftInput(focusView);
    }

    /** 获取缓存中的新版本信息。 */
    public NewVersion getNewVersion() {
        return delegate == null ? null : delegate.getNewVersion();
    }

    /** 系统低内存回调：清理内存缓存。 */
    @Override
    public void onLowMemory() {
        if (isMainProcess() && delegate != null) {
            delegate.onLowMemory();
        }
        // The delegate trims its caches before the framework's own low-memory handling runs.
        super.onLowMemory();
    }

    /** 安排延迟进入后台的任务。 */
    public void scheduleBackground() {
        if (delegate != null)
            delegate.scheduleBackgroundTask();
    }

    /** 撤销尚未执行的进入后台任务。 */
    public void cancelBackground() {
        if (delegate != null)
            delegate.markForeground();
    }

    /**
     * 通知应用回到前台。
     *
     * @param context      调用方 Context
     * @param fromBootRoom 透传给委托的标志
     */
    public void onForeground(Context context, boolean fromBootRoom) {
        if (delegate != null)
            delegate.onForeground(context, fromBootRoom);
    }

    public String getProcName() {
        return processName;
    }

    public boolean isMainProcess() {
        return "main".equals(processName);
    }

    public boolean isPushProcess() {
        return "push".equals(processName);
    }

    @Override
    public int getVersionCode() {
        return 109;
    }

    @Override
    public boolean isDebug() {
        // Returns false unconditionally; the debug-only paths in this document test
        // DisplayUtils.isDebug instead.
        return false;
    }

    /** 返回同一个 mainHandler，供其它组件共享主线程处理器。 */
    public Handler getMainHandler() {
        return mainHandler;
    }

    /** 记录广播接收器的注册。 */
    public void addReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (delegate != null)
            delegate.addReceiver(receiver, filter);
    }

    /** 清除广播接收器的注册记录。 */
    public void removeReceiver(BroadcastReceiver receiver) {
        if (delegate != null)
            delegate.removeReceiver(receiver);
    }
}
