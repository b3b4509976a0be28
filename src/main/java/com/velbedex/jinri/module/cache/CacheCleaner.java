/*
 * Wipes app data on background threads in two ways. After an update, it stops interruptible work,
 * deletes the data and sync directories, touches preferences and records a storage flag. On a user
 * request, it also empties the bitmap cache and clears all preferences, then broadcasts that the
 * cache was cleared. isLowStorage checks the free space on the cache path.
 */
package com.velbedex.jinri.module.cache;

import android.content.Intent;
import android.os.StatFs;

import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.cache.LruBitmapCache;
import com.velbedex.jinri.job.interrupt.ThreadInterrupter;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.prefs.PrefsCleaner;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.BroadcastHelper;
import com.velbedex.jinri.system.ExternalStorageReceiver;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.StorageUtils;
import com.velbedex.jinri.utils.io.StoragePaths;

public class CacheCleaner {

    public static void init() {
    }

    public static void cleanWhenUpdateAsync() {
        // The steps run in order on a background thread, and an exception ends the run at the step
        // that threw.
        ThreadHelper.execute(new TimedRunnable("CleanUtil_cleanWhenUpdateAsync") {
            @Override
            public void run() {
                try {
                    // 停止线程
                    ThreadInterrupter.getInstance().stop();

                    // 清除caches
                    clearAppCaches();

                    // 清除Prefs
                    PrefsCleaner.touch();

                    // The flag becomes false when free space is low and true otherwise, using the
                    // check in isLowStorage.
                    if (isLowStorage()) {
                        ExternalStorageReceiver.notConfigured = false;
                    } else {
                        ExternalStorageReceiver.notConfigured = true;
                    }
                } catch (Exception e) {
                }
            }
        }, "CleanUtil_cleanWhenUpdateAsync");
    }

    public static void cleanWhenUserActionAsync() {
        ThreadHelper.executeTask(new TimedRunnable("CleanUtil_cleanWhenUserActionAsync") {
            @Override
            public void run() {
                try {
                    // 停止job
                    stopJobs();

                    // 停止线程
                    ThreadInterrupter.getInstance().stop();

                    // 清除所有Prefs
                    PrefsCleaner.clearAllPrefs();

                    // 清除caches
                    clearAppCaches();

                    // broadcast
                    Intent intent = new Intent();
                    // The broadcast is sent only after every clearing step has finished, because
                    // an earlier exception jumps straight to the logger.
                    intent.setAction("com.velbedex.jinri.clear.cache");
                    BroadcastHelper.sendBroadcastWithPermission(Application.getInstance(), intent);
                } catch (Exception e) {
                    UploadLogger.logError("CacheCleaner", "cleanWhenUserActionAsync " + e.getMessage(), e);
                }
            }
        }, 1);
    }

    /**
     * Both clean paths call this after ThreadInterrupter has been stopped.
     */
    public static void clearAppCaches() {
        FileUtils.deleteDir(StoragePaths.DATA_DIR);
        FileUtils.deleteDir(StoragePaths.SYNC_DIR);
    }

    private static void stopJobs() {
        // Only the shared bitmap cache is cleared here, and a null cache is skipped.
        LruBitmapCache bitmapLruCache = BitmapCache.getCache();
        if (bitmapLruCache != null) {
            bitmapLruCache.clear();
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isLowStorage() {

        // An empty cache path is reported as not low.
        String p = StorageUtils.getCachePath();
        if (!StringUtils.isEmpty((CharSequence) p)) {
            StatFs stat;
            try {
                stat = new StatFs(p);
            } catch (IllegalArgumentException e) {
                // 路径不可用时按空间不足处理
                return true;
            }
            // Block size is held as a long, so the product below is computed in long and does not
            // overflow int on large volumes.
            long blockSizeFlash = stat.getBlockSize();

            // 低于20M算空间不足
            if (20971520L <= stat.getAvailableBlocks() * blockSizeFlash)
                return false;
            return true;
        }
        return false;
    }
}
