/*
 * Downloads an APK through the system DownloadManager and opens the package installer for it. A
 * file that an earlier download left for the same URL is installed instead of downloading again.
 * download checks for that file first, and only an http or https URL with no usable local file
 * enqueues a request and records its id. The receiver registered in the constructor matches
 * completion broadcasts against those ids and runs the same install check. installApk opens the
 * installer only when the archive's package name equals the one given to download; an existing
 * file that fails this is deleted.
 */
package com.velbedex.jinri.module.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadInstaller {
    private String downloadUrl;
    private ArrayList<String> pendingFiles = new ArrayList<>();
    /**
     * Maps each DownloadManager id to the file it writes, so the receiver knows which file a
     * finished download produced; an entry is removed once handled.
     */
    private HashMap<Long, String> downloadFileNames = new HashMap<>();
    private DownloadManager downloadManager;
    /**
     * Only one value is kept: a later download call replaces it, and installApk checks every
     * finished download against the latest value.
     */
    private String targetPackageName;

    public DownloadInstaller() {
        registerDownloadReceiver();
    }

    public void download(String url, String targetPackageName) {
        downloadUrl = url;
        this.targetPackageName = targetPackageName;
        try {
            if (!TextUtils.isEmpty(downloadUrl)) {
                Uri sourceUri = Uri.parse(downloadUrl);
                String scheme = sourceUri.getScheme();
                // The file name depends only on the URL, so the same URL always maps to the same
                // "<md5>.apk" and a repeat call finds the earlier file.
                String md5 = StringUtils.md5(downloadUrl);
                String downloadFileName = md5 + ".apk";
                // When an existing file is installed, nothing is downloaded. When the file exists
                // but fails the package check, it has just been deleted and the download goes
                // ahead. Other schemes never enqueue.
                if (!installIfDownloaded(Environment.DIRECTORY_DOWNLOADS, downloadFileName)
                        && ("http".equals(scheme) || "https".equals(scheme))) {
                    DownloadManager.Request request = new DownloadManager.Request(sourceUri);

                    request.setTitle("今日最佳");
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // This is the app's external files Downloads folder, the same folder
                    // installIfDownloaded searches.
                    request.setDestinationInExternalFilesDir(Application.getInstance(), Environment.DIRECTORY_DOWNLOADS, downloadFileName);

                    // downloadManager is assigned only here, so the receiver ignores every
                    // broadcast until a download has been enqueued.
                    downloadManager = (DownloadManager) Application.getInstance().getSystemService(Application.DOWNLOAD_SERVICE);
                    long downloadId = downloadManager.enqueue(request);
                    downloadFileNames.put(downloadId, downloadFileName);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the file exists and the installer was started. A file that installApk
     * refuses is deleted, so it is not found again.
     */
    private boolean installIfDownloaded(String dirType, String downloadFileName) {
        File directory = Application.getInstance().getExternalFilesDir(dirType);
        if (directory != null && directory.exists() && directory.isDirectory()) {
            String filePath = directory.getPath() + File.separator + downloadFileName;
            if (new File(filePath).exists()) {
                if (installApk(Application.getInstance(), filePath)) {
                    return true;
                }
                new File(filePath).delete();
            }
        }
        return false;
    }

    private void registerDownloadReceiver() {
        Application.getInstance().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for downloads this instance did not start are ignored, because their ids
            // are not in the map; a missing id reads as 0.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (!downloadFileNames.containsKey(downloadId) || downloadManager == null) {
                return;
            }
            // Removing the entry means each id is handled once.
            String downloadFileName = downloadFileNames.remove(downloadId);
            installIfDownloaded(Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        }
    };

    /**
     * Reads the package name from the archive itself. If reading fails or gives no name,
     * packageMatches stays false and the file is refused.
     */
    public boolean installApk(Context context, String downloadPath) {
        try {
            File path = new File(downloadPath);
            if (path.exists()) {
                boolean packageMatches = false;
                try {
                    PackageInfo packageInfo = Application.getInstance().getPackageManager().getPackageArchiveInfo(downloadPath, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null && packageInfo.applicationInfo != null) {
                        String packagename = packageInfo.applicationInfo.packageName;
                        packageMatches = packagename != null && packagename.equals(targetPackageName);
                    }
                } catch (Exception e) {
                }
                if (!packageMatches) {
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // FLAG_ACTIVITY_NEW_TASK is needed because the receiver path passes the
                // Application context, which is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Passes a file Uri with the APK MIME type so the system's package installer
                // handles the intent.
                intent.setDataAndType(Uri.fromFile(new File(downloadPath)), "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
