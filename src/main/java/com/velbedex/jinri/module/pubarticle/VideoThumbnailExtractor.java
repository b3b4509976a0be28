/*
 * Reads frames and the duration of a local video through MediaMetadataRetriever and turns its
 * first frame into a cover. An instance needs setDataSource before getFrame or getDuration, and
 * release afterwards. A failed setDataSource leaves no retriever, so those two calls return null
 * and -1. extractCover does this synchronously and may scale the frame. generateCoverAsync does it
 * inside an Observable, saves the bitmap to a file and emits that file's path.
 */
package com.velbedex.jinri.module.pubarticle;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.FileUtils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 用于获取视频缩略图
 *
 */

public class VideoThumbnailExtractor {

    /**
     * Null until setDataSource succeeds, and set back to null when it fails.
     */
    private MediaMetadataRetriever retriever = null;

    /** 释放 */
    public void release() {
        if (retriever != null) {
            try { retriever.release(); } catch (java.io.IOException ignore) { }
        }
    }

    /** 设置播放路径 */
    public VideoThumbnailExtractor setDataSource(String videoPath) {
        // Each call replaces retriever with a new one and does not release the previous one.
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            // On failure the retriever is released and cleared, and this still returns normally.
            // Callers see the failure only as a null frame or a duration of -1.
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ignore) {
            } finally {
                retriever = null;
            }
        }
        return this;
    }

    /** 指定时间点，以毫秒为单位，获取视频缩略图 */
    public Bitmap getFrame(long timeMs) {
        Bitmap bitmap = null;
        if (null != retriever) {
            try {
                // getFrameAtTime takes microseconds, so 1500 ms becomes 1,500,000.
                // OPTION_CLOSEST_SYNC returns the nearest sync frame rather than the exact
                // instant.
                bitmap = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return bitmap;
    }

    /** 获取视频播放时长(ms) */
    public long getDuration() {
        long duration = -1;
        if (null != retriever) {
            try {
                // A missing or non-numeric duration string makes Long.valueOf throw. The exception
                // is caught and the result stays -1.
                duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
        return duration;
    }
    /**
     * 生成视频封面
     */
    public static Bitmap extractCover(final String localVideoPath, final int length, final int width) {
        if (!FileUtils.isValidFile(localVideoPath)) {
            return null;
        }
        VideoThumbnailExtractor extractor = new VideoThumbnailExtractor();
        extractor.setDataSource(localVideoPath);
        Bitmap bitmap = null;
        bitmap = extractor.getFrame(0);
        extractor.release();
        // Scaling happens only when both sizes are positive. With a width of 0, the unscaled frame
        // is returned.
        if (null != bitmap && length > 0 && width > 0) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, length, width);
        }
        return bitmap;
    }

    /**
     * 异步生成视频封面
     */
    public static Observable<String> generateCoverAsync(final String localVideoPath, final int length, final int width) {
        // No scheduler is set here, so the frame extraction, scaling and saving run on whatever
        // thread subscribes.
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // An invalid path and a null frame both arrive as a NullPointerException through
                // onError, not as a thrown exception.
                if (!FileUtils.isValidFile(localVideoPath)) {
                    subscriber.onError(new NullPointerException("localVideoPath: " + localVideoPath + "is not valid"));
                } else {

                    VideoThumbnailExtractor extractor = new VideoThumbnailExtractor();
                    extractor.setDataSource(localVideoPath);
                    Bitmap bitmap = extractor.getFrame(0);
                    // The retriever is released before the bitmap is emitted, so later steps no
                    // longer depend on it.
                    extractor.release();
                    if (null != bitmap) {
                        subscriber.onNext(bitmap);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new NullPointerException("bitmap is null"));
                    }
                }

            }
        }).flatMap(new Func1<Bitmap, Observable<Bitmap>>() {
            @Override
            public Observable<Bitmap> call(Bitmap bitmap) {
                if (length > 0 && width > 0) {
                     bitmap = BitmapUtils.scaleBitmap(bitmap, length, width);
                    // A null from scaleBitmap becomes an error instead of a null emission.
                    return null == bitmap ? Observable.<Bitmap>error(new NullPointerException("bitmap is null")) : Observable.just(bitmap);
                } else {
                    return Observable.just(bitmap);
                }
            }
        }).flatMap(new Func1<Bitmap, Observable<String>>() {
            @Override
            public Observable<String> call(final Bitmap bitmap) {
                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // The current time in milliseconds makes each name distinct. Two covers
                        // made in the same millisecond would get the same path.
                        String coverPath = ImageFiles.getFrescoPath("video_cover_path" + System.currentTimeMillis());
                        if (BitmapUtils.saveBitmap(bitmap, coverPath, 85)) {
                            subscriber.onNext(coverPath);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Exception(Application.getInstance().getString(
                                    R.string.save_article_cover_failure)));
                        }
                    }
                });
            }
        });
    }

    /**
     * -1 is the value getDuration returns when no duration could be read.
     */
    public boolean isValidDuration(long duration) {
        return duration != -1;
    }

}
