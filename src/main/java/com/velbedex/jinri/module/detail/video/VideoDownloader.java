/*
 * Saves a video into the shared picture directory under the last path segment of its URL, with one
 * download at a time per instance. download() claims the busy flag and runs doDownload() on a new
 * thread. That method asks one process-wide HttpProxyCacheServer for a proxy URL. It copies the
 * cached file when the proxy returns a file URL, and otherwise streams the proxy URL through
 * downloadToFile(). The listener hears start and busy on the calling thread, and success or error
 * on the worker thread.
 */
package com.velbedex.jinri.module.detail.video;

import com.danikula.videocache.HttpProxyCacheServer;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.io.StoragePaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public  class VideoDownloader {

    /**
     * Set by download() and cleared in the finally of doDownload(); a download() call made while
     * it is set gets onDownloadBusy instead of a second thread.
     */
    protected AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Volatile because cancel() writes it from another thread while the worker's read loop polls
     * it; download() resets it to false.
     */
    protected volatile boolean cancelled = false;
    protected DownloadListener2 listener;
    protected String url;
    /**
     * Volatile, so threads that skip the lock in getProxy() still see a fully built server.
     */
    private static volatile HttpProxyCacheServer proxyServer;
    public interface DownloadListener2 {
        public void onDownloadStart(String url);
        public void onDownloadBusy(String url);
        public void onDownloadError(String msg);
        public void onDownloadSuccess(String url, String destFilePath);
    }
    public VideoDownloader(DownloadListener2 listener) {
        this.listener = listener;
    }
    /**
     * Lazily creates a single cache proxy for the process using double-checked locking on the
     * class.
     */
    public static HttpProxyCacheServer getProxy() {
        if (proxyServer == null) {
            synchronized (VideoDownloader.class) {
                if (proxyServer == null) {
                    proxyServer = new HttpProxyCacheServer(Application.getInstance());
                }
            }
        }

        return proxyServer;
    }
    public void download(String url) {
        // compareAndSet claims the flag atomically, so two racing calls cannot both start a worker
        // thread.
        if (downloading.compareAndSet(false, true)) {
            this.url = url;
            cancelled = false;

            if (listener != null) {
                listener.onDownloadStart(this.url);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doDownload();
                }
            }).start();
        } else {
            UploadLogger.logInfo("VideoDownloader", "download is busy");
            if (listener != null) {
                // Reports the rejected url argument, not the url still downloading.
                listener.onDownloadBusy(url);
            }
        }
    }

    /**
     * Only downloadToFile's read loop checks this flag, so a copy from the cached file is not
     * interrupted.
     */
    public void cancel() {
        cancelled = true;
    }

    private void doDownload() {
    	String proxyPlayUrl = getProxy().getProxyUrl(url);
        try {
            // Keeps everything after the last '/', so a URL ending in /v/clip.mp4 gives clip.mp4;
            // with no '/', lastIndexOf returns -1 and the whole URL is kept.
            String fileName = url.substring(url.lastIndexOf('/')+1);
            String destPath = getCacheDir() + fileName;
            UploadLogger.logDebug("VideoDownloader", " video download playUrl:" + url + " proxyPlayUrl:" + proxyPlayUrl + " destPath:" + destPath);
            if (proxyPlayUrl.startsWith("file")) {
                String srcPath = proxyPlayUrl.substring("file://".length());
                File f = new File(srcPath);
                if (f.exists()) {
                    if (makeCopy(srcPath, destPath)) {
                        if (listener != null) {
                            listener.onDownloadSuccess(this.url, destPath);
                        }
                    } else {// 文件复制失败, 尝试再次下载一次
                        // When the copy fails, this streams through the proxy URL instead, and
                        // downloadToFile reports the outcome itself.
                        downloadToFile(proxyPlayUrl, destPath);
                    }

                } else {
                    downloadToFile(proxyPlayUrl, destPath);
                }
            } else {
                downloadToFile(proxyPlayUrl, destPath);
            }

        } catch (Exception e) {
            // Errors here are only logged, but the finally still clears the busy flag so a later
            // download() can run.
            UploadLogger.logError("VideoDownloader", "download error url:" + url + " proxyUrl:" + proxyPlayUrl, e);
        } finally {
            downloading.set(false);
        }
    }
    
    public static String getCacheDir() {
        return StoragePaths.getPictureDir("jinri");
    }
	
    /**
     * Creates the destination's parent directories and then copies, returning copyFile's result,
     * or false if either step throws.
     */
    protected boolean makeCopy(String srcUrl, String destPath) {
        boolean ok = false;
        try {
            File src = new File(srcUrl);
            File dest = new File(destPath);
            FileUtils.ensureParentDir(destPath);
            ok = FileUtils.copyFile(src, dest);
        } catch (Exception e) {
            UploadLogger.logError("VideoDownloader", "makeCopy error srcPath:" + srcUrl + " srcPath:" +srcUrl, e);
            ok = false;
        }
        return ok;
    }
    
    protected void downloadToFile(String proxyUrl, String destPath) {
        boolean ok = false;
        String errMsg = null;
        OutputStream os = null;
        InputStream is = null;
        String tempPath = null;
        try {
            // The temp file is named by the current time in milliseconds and is deleted in the
            // finally whatever the outcome, so only destPath keeps the data.
            tempPath = StoragePaths.TEMP_DIR + System.currentTimeMillis();
            FileUtils.ensureParentDir(tempPath);
            os = new BufferedOutputStream(new FileOutputStream(new File(tempPath)));
            URL u = new URL(proxyUrl);
            is = u.openStream();

            byte[] bs = new byte[32 * 1024];
            int len = is.read(bs);
            while (len != -1) {


                // Once cancelled, the chunk just read is dropped, and the next line ends the loop
                // with -1 without reading again.
                if (!cancelled) {
                    os.write(bs, 0, len);
                }

                len = cancelled ? -1 : is.read(bs);
            }
            os.flush();
            // A cancelled stream never reaches destPath; it is reported as an error with errMsg
            // still null.
            ok = !cancelled && makeCopy(tempPath, destPath);

        } catch (Exception e) {
            errMsg = e.getMessage();
            UploadLogger.logError("VideoDownloader", "download error url:" + url + " proxyUrl:" + proxyUrl, e);
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(os);
            if (tempPath != null) {
                new File(tempPath).delete();
            }
        }
        if (listener != null) {
            if(ok) {
                listener.onDownloadSuccess(this.url, destPath);
            }else{
                // Without an exception message, the listener gets the fixed "unknown error" text.
                listener.onDownloadError( errMsg == null ? "未知错误" : errMsg);
            }
        }
    }


   

}
