/*
 * Lazily created singleton that hands out the loading animation in two forms. One is a bitmap
 * decoded from R.drawable.top_loading. The other is the path of a GIF copied from assets into the
 * feed cache directory. Each is resolved on its getter's first call and then kept in its field.
 * Since the other private fields have no setters and are set only in the constructor or not at
 * all, isReady and isFailed always return false, and getGifUrl and getFallbackUrl always return
 * null.
 */
package com.velbedex.jinri.job.loading;

import android.graphics.Bitmap;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;

public class LoadingImageHolder {

    private static volatile LoadingImageHolder instance;
    private Bitmap bitmap;
    private String gifPath;
    private String gifUrl;
    private boolean visible;
    private boolean ready ;
    private String fallbackUrl;
    private boolean failed;
    private long lastTime;
    private long interval;
    private static final String TAG  = LoadingImageHolder.class.getSimpleName();
    public void preload(){
    }

    /**
     * Instance field, so the forced copy below happens once per process while this singleton
     * lives.
     */
    boolean firstRun = true;
    private void resolveGifPath(){
        if(gifPath == null){
            final String dest = FeedCacheManager.baseDir + "refresh.gif";
            // On the first call the asset is copied even if the file exists, which refreshes it;
            // after that it is copied only when missing. gifPath is set either way, so later calls
            // return the path without checking the file.
            if(firstRun || !new File(dest).exists()){
                firstRun=false;
                FileUtils.copyAssetToFile("images/top_loading.gif",dest);
            }
            gifPath = dest;
        }
    }
    private boolean resolveBitmap(){
        if(bitmap == null){

            bitmap = BitmapUtils.decodeResource(Application.getInstance().getResources(), R.drawable.top_loading);
        }
        // Always returns false; getBitmap ignores the value and returns the field.
        return false;
    }

    public void setVisible(boolean flag){
        visible = flag;
    }

    public Bitmap getBitmap(){
        resolveBitmap();
        return bitmap;
    }

    public String getGifPath(){
        resolveGifPath();
        return gifPath;
    }

    public boolean isReady() {
        return ready;
    }
    public String getGifUrl(){
        return gifUrl;
    }

    private LoadingImageHolder(){
        visible = false;
        ready = false;
        failed = false;
        lastTime = 0;
        interval = 0;
    }

    public static LoadingImageHolder getInstance(){
        if(instance == null){
            synchronized (LoadingImageHolder.class){
                if(instance == null){
                    instance = new LoadingImageHolder();
                }
            }
        }
        return instance;
    }

    public boolean isFailed() {
        return failed;
    }

    public String getFallbackUrl(){
        return fallbackUrl;
    }
}
