/*
 * An ImageView that plays a GIF frame by frame from a local file path supplied by
 * LoadingImageHolder, either looping through loadGif or with frame caching off through
 * loadGifByFlag for pull-to-refresh. playGif checks the path and claims the loading flag,
 * decodeGif builds a GifFrameDecoder and a main-looper Handler, and drawFrame shows one frame then
 * posts message 1 so the handler calls drawFrame again. A missing file, failed decode or empty
 * frame goes to fallbackToDefault, which tears down the decoder and handler and, in pull-refresh
 * mode, notifies the finish listener. Detaching from the window releases the same resources.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbedex.jinri.job.image.gif.GifFrame;
import com.velbedex.jinri.job.image.gif.GifFrameDecoder;
import com.velbedex.jinri.job.loading.LoadingImageHolder;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PullRefreshGifView extends ImageView {
    /**
     * 上下文对象.
     */
    private Context context;
    /**
     * GIF加载状态, 解码失败时为2.
     */
    private int loadState = 0;
    /**
     * GIF图片的绑定地址
     */
    private String gifImageSrcUrl = null;
    /**
     * Gif图片加载完毕的通知接口.
     */
    private GifFinishListener gifFinishListener;

    public interface GifFinishListener {
        void onGifFinish();
    }

    /**
     * 管理器.
     */
    private ActivityStack config;

    private GifFrameDecoder gifDecoder;

    private String srcUrl = null;
    private boolean isPullRefresh = false;
    private boolean supportGif = true;
    /**
     * 是否循环解码显示GIF.
     */
    private boolean loopForever = true;
    /**
     * 当前帧是否正在加载图片
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private Handler frameHandler = null;


    public PullRefreshGifView(Context context) {
        super(context);
        this.context = context;
        this.config = ActivityStack.getInstance();
    }

    public PullRefreshGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.config = ActivityStack.getInstance();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //在生命周期里面回收
        this.release();
    }

    public String getGifImageSrcUrl() {
        return gifImageSrcUrl;
    }

    public void setSupportGif(boolean supportGif) {
        this.supportGif = supportGif;
    }

    public void setDefault() {
        super.setImageBitmap(LoadingImageHolder.getInstance().getBitmap());
    }

    public void setGifFinishListerer(GifFinishListener gifFinishListener) {
        this.gifFinishListener = gifFinishListener;
    }

    public void loadGif() {
        gifImageSrcUrl = LoadingImageHolder.getInstance().getGifPath();
        // Passed to setCacheFrames in decodeGif, so looping playback keeps decoded frames.
        loopForever = true;
        playGif(gifImageSrcUrl);
    }

    public void loadGifByFlag(boolean isFinish) {
        isPullRefresh = true;
        if (isFinish) {
            srcUrl = LoadingImageHolder.getInstance().getGifUrl();
        } else {
            srcUrl = LoadingImageHolder.getInstance().getFallbackUrl();
        }
        loopForever = false;
        playGif(srcUrl);
    }

    private void playGif(String gifImageSrcUrl) {
        if (gifImageSrcUrl == null || gifImageSrcUrl.equals("") || !new File(gifImageSrcUrl).exists()) {
            LoadingImageHolder.getInstance().setVisible(false);
            fallbackToDefault();
            return;
        }
        // Because of short-circuiting, when supportGif is false the flag is not claimed; if the
        // flag was already true the call is ignored.
        if (!supportGif || gifImageSrcUrl == null || loading.getAndSet(true)) {
            return;
        }
        boolean drawGif = false;
        if (loadState == 1) {
            drawGif = decodeGif(gifImageSrcUrl);
        } else if (loadState == 0 || loadState == 2) {
            if (new File(gifImageSrcUrl).exists()) {
                drawGif = decodeGif(gifImageSrcUrl);
            } else {
                fallbackToDefault();
            }
        }
        // On success the flag stays set until a stop method clears it; on failure it is reset so a
        // later call can retry.
        if (!drawGif) {
            loading.set(false);
        }
    }

    /**
     * 播放gif失败的时候, 回收现场
     */
    private void fallbackToDefault() {
        // isPullRefresh is set only by loadGifByFlag; the listener is nulled after firing so a
        // repeated fallback does not notify it twice.
        if (isPullRefresh) {
            stopPullRefresh();
            if (null != gifFinishListener) {
                gifFinishListener.onGifFinish();
                gifFinishListener = null;
            }
        } else {
            stopGif();
        }
    }

    public void stopGif() {
        if (supportGif) {
            loading.set(false);
            if (gifDecoder != null) {
                gifDecoder.release();
                gifDecoder = null;
            }
            if (frameHandler != null) {
                // Removing pending message 1 stops the handler from calling drawFrame again after
                // the decoder is gone.
                frameHandler.removeMessages(1);
                frameHandler = null;
            }
        }
    }

    public void stopPullRefresh() {
        // Cleared even when supportGif is false, unlike the teardown below.
        isPullRefresh = false;
        if (supportGif) {
            loading.set(false);
            if (gifDecoder != null) {
                gifDecoder.release();
                gifDecoder = null;
            }
            if (frameHandler != null) {
                frameHandler.removeMessages(1);
                frameHandler = null;
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private boolean decodeGif(String gifPath) {
        boolean success = false;

        try {
            // A FileNotFoundException from the constructor is caught below and the method returns
            // false.
            gifDecoder = new GifFrameDecoder(gifPath);
            // 是否循环播放需要重新设置
            gifDecoder.setCacheFrames(loopForever);
            // Failed decode records state 2 and falls back, which already resets the loading flag;
            // returning false makes playGif reset it as well.
            if (!gifDecoder.isSuccess()) {
                loadState = 2;
                gifDecoder.release();
                gifDecoder = null;
                fallbackToDefault();
                return success;
            }

            try {
                // Drop the previous handler's pending frame so two frame loops never run at once.
                if (frameHandler != null) {
                    frameHandler.removeMessages(1);
                    frameHandler = null;
                }
                frameHandler = new Handler(context.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        drawFrame();
                    }
                };
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The first frame is drawn immediately; later frames arrive through the handler.
            drawFrame();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return success;
    }

    private void drawFrame() {
        if (gifDecoder != null) {
            GifFrame frame = gifDecoder.getNextFrame();
            // A null frame or bitmap ends playback through fallbackToDefault, which in
            // pull-refresh mode fires the finish listener.
            if (frame == null || null == frame.bitmap) {
                fallbackToDefault();
                return;
            }
            super.setImageBitmap(frame.bitmap);
            // The delay is in milliseconds: a frame delay of 80 schedules the next drawFrame about
            // 80 ms later, roughly 12 frames per second.
            frameHandler.sendEmptyMessageDelayed(1, frame.delay);
            // 预取下一帧
            gifDecoder.prefetchNext();
        }
    }

    /**
     * 释放资源.
     */
    public void release() {
        if (supportGif) {
            stopGif();
        }
    }

    /**
     * 重置, 显示默认图.
     */
    public void resetToDefault() {
        // Stops playback first, then shows the static bitmap from LoadingImageHolder.
        fallbackToDefault();
        setDefault();
    }
}
