package com.velbedex.jinri.utils;

import android.content.Context;
import android.os.Environment;

import com.velbedex.jinri.utils.a.AppHolder;
import com.velbedex.jinri.utils.startup.StartupManager;

import java.io.File;

/**
 * 此类不保证线程安全。
 */
public class StorageUtils {
    private static String cachePath = null;
    private static boolean useExternal = true;

    /**
     * An empty result is not cached, so when no directory is found every call runs the lookup
     * again.
     */
    public static String getCachePath() {
        if (StringUtils.isEmpty(cachePath)) {
            cachePath = resolveCachePath();
        }
        return cachePath;
    }

    /**
     * Try update cache path from external storage, failed internal storage.
     */
    public static String resolveCachePath() {
        if (StartupManager.getInstance().isBootStartup()) {
        }

        // External storage is tried first. A separator is always appended so callers can add a
        // file name directly.
        updateCachePath(AppHolder.getApplication(), useExternal, true);

        if (StartupManager.getInstance().isBootStartup()) {
        }

        return cachePath;
    }

    /**
     * Update cache path from external storage, failed internal storage.
     *
     * @param ctx             Context
     * @param withExternal    Update from external storage if this param is true, else internal
     *                        storage
     * @param appendSeparator Append separator to make up a valid path after it
     */
    private static void updateCachePath(Context ctx, boolean withExternal,
                                        boolean appendSeparator) {
        File father = null;
        if (withExternal && isExternalStorageMounted()) {
            father = getExternalDir(ctx);
        }
        // Falls back to internal storage when external storage is disabled, not mounted, or gave
        // no directory.
        if (father == null) {
            father = getInternalDir(ctx);
        }

        // If neither directory is available, the path is "", and appendSeparator leaves ""
        // unchanged.
        cachePath = father != null ? father.getAbsolutePath() : "";
        if (appendSeparator) {
            cachePath = appendSeparator(cachePath);
        }

    }

    public static File getExternalDir(Context cxt) {
        // Returns null only if FileUtils gives null. An existing directory is returned as is.
        File appCacheDir = FileUtils.getExternalCacheDir();
        if (appCacheDir != null && !appCacheDir.exists()) {
            // If the external path can't be created, fall back to the other directory
            if (!appCacheDir.mkdirs()) {
                appCacheDir = FileUtils.getInternalCacheDir();
            }
        }
        return appCacheDir;
    }

    /**
     * Get application internal path.
     */
    public static File getInternalDir(Context cxt) {
        // If getFilesDir gives null, the path is built from the package name.
        File internalCache = cxt.getFilesDir();
        if (internalCache == null) {
            String cacheDirPath = "/data/data/" + cxt.getPackageName() + "/files/";
            internalCache = new File(cacheDirPath);
        }

        if (internalCache != null && !internalCache.exists()) {
            // mkdirs also returns false when the directory already exists, so isDirectory keeps a
            // directory created meanwhile from being treated as a failure.
            if (!internalCache.mkdirs() && !internalCache.isDirectory()) {
                return null;
            }
        }
        return internalCache;
    }

    /**
     * A NullPointerException while reading the state counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        try {
            String storageState = Environment.getExternalStorageState();
            if (storageState != null && storageState.equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
        } catch (NullPointerException e) {
            // Treated as not mounted.
        }
        return false;
    }

    /**
     * Null and "" come back unchanged. For example, "/a/b" becomes "/a/b/", and "/a/b/" stays as
     * it is.
     */
    public static String appendSeparator(String cachePath) {
        return !StringUtils.isEmpty(cachePath) && !cachePath.substring(cachePath.length() - 1)
                .equals(File.separator) ?
                cachePath + File.separator : cachePath;
    }
}
