/*
 * Returns a file path for a video's thumbnail. When the loader's LocalMedia still points at an
 * existing file, that path is reused. Otherwise a bitmap is decoded and saved at
 * ImageFiles.getFrescoPath(videoPath) with quality 85. Saved paths go into the loader's shared
 * thumbnail map, and the whole map is serialized into ConfigPrefs under "sp_thumbnai_map" after
 * each addition, so the mapping survives restarts. When logging is on, decodes slower than 300 ms
 * are reported with their timings.
 */
package com.velbedex.jinri.module.mediasource.navigation;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class ThumbnailHelper {


    /**
     * A usable id (neither -1 nor 0) tries the MediaStore thumbnail first and falls back to
     * decoding the file if that call throws. Without an id, the file is decoded directly.
     * Exceptions are printed, not thrown, so the result may be null.
     */
    private static Bitmap loadVideoThumbnail(String videoPath, long videoId) {
        Bitmap bitmap = null;
        if (videoId != -1 && videoId != 0) {
            //根据MediaStore.Video.Thumbnails.getThumbnail加载视频缩略图
            try {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(Application.getInstance().getContentResolver(), videoId, MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    //针对MediaStore.Video.Thumbnails.getThumbnail加载异常的兼容
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            //根据视频路径生成缩略图
            try {
                bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 获取缩略图
     */
    public static String resolveThumbnailPath(String videoPath, long videoId) {
        Bitmap bitmap;
        String frescoPath;
        // There are three branches: a path the loader doesn't know, a known media with no
        // thumbnail path, and a known media with a path whose file may or may not still exist.
        LocalMedia media = LocalMediaLoader.getInstance().findMediaByPath(videoPath);
        if (media != null) {
            //存在媒体信息
            ConcurrentHashMap<String, String> thumbnailMap = LocalMediaLoader.getInstance().getThumbnailMap();
            if (TextUtils.isEmpty(media.getThumbnailPath())) {
                //无thumbnailPath创建
                boolean isSuccess = false;
                long t1 = System.currentTimeMillis();
                bitmap = loadVideoThumbnail(videoPath, videoId);
                long t2 = System.currentTimeMillis();
                frescoPath = ImageFiles.getFrescoPath(videoPath);
                long t3 = System.currentTimeMillis();
                // Only when the save reports success is the path stored on the media and in the
                // map. On failure, frescoPath is still returned.
                isSuccess = BitmapUtils.saveBitmap(bitmap, frescoPath, 85);
                long t4 = System.currentTimeMillis();

                long t5=0,t6 =0;
                if (isSuccess) {
                    media.setThumbnailPath(frescoPath);
                    if (!TextUtils.isEmpty(videoPath)) {
                        t5 = System.currentTimeMillis();
                        thumbnailMap.put(videoPath, frescoPath);
                        // The full map is serialized again on every addition, not just the new
                        // entry.
                        ConfigPrefs.setString("sp_thumbnai_map", FileUtils.serializeMap(thumbnailMap));
                        t6 = System.currentTimeMillis();
                    }
                }
                if (DisplayUtils.isLogEnabled()) {
                    int d = (int) (t2 - t1);
                    // Only the decode time t2 - t1 decides whether to log. Any timings that were
                    // not measured show as 0.
                    if (d > 300) {
                        UploadLogger.logDebug("video_thumbnail", "noCache: get thumb costs: " + d
                                + " save bitmap costs: " + (t4-t3) + " save cache costs: " + (t6-t5));
                    }
                }

            } else {
                long t1 = System.currentTimeMillis();
                long t2 = System.currentTimeMillis();
                long t3=0, t4 = 0;
                if (new File(media.getThumbnailPath()).exists()) {
                    if (!TextUtils.isEmpty(media.getPath())) {
                        if (!thumbnailMap.containsKey(media.getPath())) {
                            t3 = System.currentTimeMillis();
                            thumbnailMap.put(videoPath, media.getThumbnailPath());
                            ConfigPrefs.setString("sp_thumbnai_map", FileUtils.serializeMap(thumbnailMap));
                            t4 = System.currentTimeMillis();
                        }
                    }
                    if (DisplayUtils.isLogEnabled()) {
                        int d = (int) (t2 - t1);
                        if (d > 300) {
                            UploadLogger.logDebug("video_thumbnail", "haveCache: get thumb costs: " + d
                                    + " save cache costs: " + (t4-t3));
                        }
                    }
                    // The existing file is reused without decoding again.
                    frescoPath = media.getThumbnailPath();
                } else {
                    //文件不存在，移除缓存路径
                    if (!TextUtils.isEmpty(videoPath)) {
                        // This removal reaches ConfigPrefs only through the rewrite that follows a
                        // successful save below.
                        thumbnailMap.remove(videoPath);
                    }

                    long r1 = System.currentTimeMillis();
                    // This regenerates the thumbnail exactly as the no-path branch does, and
                    // overwrites the media's stale path on success.
                    bitmap = loadVideoThumbnail(videoPath, videoId);
                    long r2 = System.currentTimeMillis();
                    frescoPath = ImageFiles.getFrescoPath(videoPath);
                    long r3 = System.currentTimeMillis();
                    boolean success = BitmapUtils.saveBitmap(bitmap, frescoPath, 85);
                    long r4 = System.currentTimeMillis();

                    long r5=0,r6 =0;
                    if (success) {
                        media.setThumbnailPath(frescoPath);
                        if (!TextUtils.isEmpty(videoPath)) {
                            r5 = System.currentTimeMillis();
                            thumbnailMap.put(videoPath, frescoPath);
                            ConfigPrefs.setString("sp_thumbnai_map", FileUtils.serializeMap(thumbnailMap));
                            r6 = System.currentTimeMillis();
                        }
                    }
                    if (DisplayUtils.isLogEnabled()) {
                        int l = (int) (r2 - r1);
                        if (l > 300) {
                            UploadLogger.logDebug("video_thumbnail", "cacheIllegal: get thumb costs: " + l
                                    + " save bitmap costs: " + (r4-r3) + " save cache costs: " + (r6-r5));
                        }
                    }
                }
            }
        } else {
            //media为null
            bitmap = loadVideoThumbnail(videoPath, videoId);
            // An unknown media gets a thumbnail saved, but nothing is recorded. The path is
            // returned whatever the save result, so each such call decodes again.
            frescoPath = ImageFiles.getFrescoPath(videoPath);
            BitmapUtils.saveBitmap(bitmap, frescoPath, 85);

        }

        // The returned path is where the thumbnail is expected, and the file is absent if the save
        // failed.
        return frescoPath;
    }
}
