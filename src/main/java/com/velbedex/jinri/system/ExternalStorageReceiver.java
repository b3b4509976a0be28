package com.velbedex.jinri.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbedex.jinri.module.cache.CacheCleaner;
import com.velbedex.jinri.module.config.AppVersion;
import com.velbedex.jinri.utils.StorageUtils;

/**
 * 外存媒体状态广播接收器。
 *
 * <p>监听 SD 卡的挂载/卸载/移除/损坏事件，更新外存可用状态标志。
 * 由 {@link com.velbedex.jinri.startup.init.AppInitializer} 注册。</p>
 *
 * <h3>监听事件</h3>
 * <ul>
 *   <li>{@link Intent#ACTION_MEDIA_MOUNTED} - SD 卡挂载，设置 {@link #mediaAvailable} 为 true</li>
 *   <li>{@link Intent#ACTION_MEDIA_REMOVED} - SD 卡移除</li>
 *   <li>{@link Intent#ACTION_MEDIA_UNMOUNTED} - SD 卡卸载</li>
 *   <li>{@link Intent#ACTION_MEDIA_BAD_REMOVAL} - 错误移除（未安全弹出）</li>
 * </ul>
 */
public class ExternalStorageReceiver extends BroadcastReceiver {

    /** SD 卡是否可用 */
    public static boolean mediaAvailable = false;
    public static boolean notConfigured = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dependencies are initialized before the storage state is read on every broadcast.
        AppVersion.initDependencies();
        // The low-storage flag is recomputed on every media event, whatever the action.
        notConfigured = !CacheCleaner.isLowStorage();
        if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
            mediaAvailable = true;
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
            mediaAvailable = false;
        } else {
            // Any other action falls back to polling the current mount state.
            mediaAvailable = StorageUtils.isExternalStorageMounted();
        }
    }
}
