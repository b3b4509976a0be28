/*
 * Plays a local image file on a dedicated worker thread and hands bitmaps to a Listener on the
 * main thread. load() first stops any earlier worker. The new worker then tries a GIF decoder and
 * falls back to BitmapFactory for a single still image. The volatile worker field acts as a shared
 * token: each frame step and each posted delivery checks that its own thread is still the worker,
 * so output from a stopped or replaced load is dropped.
 */
package com.velbedex.jinri.job.image.local.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.velbedex.fresco.imageformat.ImageFormat;
import com.velbedex.fresco.imageformat.ImageFormatChecker;
import com.velbedex.jinri.job.image.gif.GifFrame;
import com.velbedex.jinri.job.image.gif.GifFrameDecoder;

import java.io.File;

/**
 * Shows a local image file: a still image once (state 1), a GIF frame by frame (state 0) on a
 * worker thread, each frame delivered on the main thread after its delay.
 */
public class LocalImageLoader {
    public interface Listener {
        void onImageLoaded(Bitmap bitmap, int quality, int state);

        void onLoadCancelled();

        void onLoadRetry(int retryCount);
    }

    /**
     * Shared by every instance; posting here is how bitmaps reach the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean enabled = true;
    private volatile Thread worker;
    private Listener listener;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts showing the file; loop plays a GIF again after its last frame. Returns false when
     * disabled or the file is missing.
     */
    public boolean load(final String path, final boolean loop) {
        // Stopping first lets a second load() cancel the first, with onLoadCancelled fired if a
        // worker was still set.
        stop();
        if (!enabled || path == null || !new File(path).exists()) {
            return false;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                decode(path, loop);
            }
        }, "LocalImageLoader");
        worker = thread;
        thread.start();
        return true;
    }

    public void stop() {
        Thread thread = worker;
        // Clearing the field before interrupting makes the worker's loop check and any pending
        // delivery fail at once.
        worker = null;
        if (thread != null) {
            thread.interrupt();
            if (listener != null) {
                listener.onLoadCancelled();
            }
        }
    }

    private void decode(String path, boolean loop) {
        final Thread self = Thread.currentThread();
        GifFrameDecoder decoder = null;
        try {
            if (ImageFormatChecker.getImageFormat(path) == ImageFormat.GIF) {
                decoder = new GifFrameDecoder(path);
            }
            // Not a GIF, or a GIF the decoder could not read, so the file is decoded once as a
            // still image and delivered with state 1.
            if (decoder == null || !decoder.isSuccess()) {
                deliver(self, BitmapFactory.decodeFile(path), 1);
                return;
            }
            decoder.setCacheFrames(loop);
            GifFrame frame;
            while (worker == self && (frame = decoder.getNextFrame()) != null) {
                deliver(self, frame.bitmap, 0);
                // Delays of 10 ms or less become 100 ms, so a frame delay of 0 waits 100 ms and 40
                // waits 40 ms. An interrupt from stop() ends the sleep with an exception, which is
                // caught before release() runs.
                Thread.sleep(frame.delay > 10 ? frame.delay : 100);
            }
        } catch (Exception e) {
            // stopped, or the file went away
        } finally {
            if (decoder != null) {
                decoder.release();
            }
        }
    }

    private void deliver(final Thread self, final Bitmap bitmap, final int state) {
        if (bitmap == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Posts queued before a stop or a new load arrive with a different worker set and
                // are ignored.
                if (worker == self && listener != null) {
                    if (state == 1) {
                        // A still image ends the load, so clearing worker keeps a later stop()
                        // from reporting a cancellation.
                        worker = null;
                    }
                    listener.onImageLoaded(bitmap, 100, state);
                }
            }
        });
    }
}
