/*
 * Drawable that animates GIF bytes by choosing the frame to show from elapsed time on each draw,
 * and asking for another draw while running. The constructor tries the platform Movie decoder
 * first and otherwise decodes every frame up front into mFrames, summing their delays. start and
 * stop keep mElapsed, so play resumes where it paused. draw stops play once loopCount loops have
 * passed and reports this through the state listener.
 */
package com.velbedex.fresco.imagepipeline.animated.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.velbedex.jinri.job.image.gif.GifFrame;
import com.velbedex.jinri.job.image.gif.GifFrameDecoder;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a GIF frame by frame (android.graphics.Movie, or where the platform has none, the frames of
 * the app's GifFrameDecoder); stops after the loop count (0 = forever).
 */
public class AnimatedDrawable extends Drawable implements Animatable {
    public interface AnimateStateListener {
        void onStop();
    }

    private final Movie mMovie;
    private final List<GifFrame> mFrames = new ArrayList<>();
    private int mFramesDuration;
    private final int mLoopCount;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mRunning;
    private long mStart, mElapsed;
    private AnimateStateListener mListener;

    public AnimatedDrawable(byte[] bytes, int loopCount) {
        Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        // A movie with zero width or height counts as failed, so the frame decoder is used
        // instead.
        mMovie = movie != null && movie.width() > 0 && movie.height() > 0 ? movie : null;
        if (mMovie == null) {
            GifFrameDecoder decoder = new GifFrameDecoder(new ByteArrayInputStream(bytes));
            decoder.setCacheFrames(false);
            // The update step adds each delay after the body has replaced a non-positive delay
            // with 100, so mFramesDuration sums the delays actually used; for example, delays 0
            // and 50 give 150.
            for (GifFrame f; (f = decoder.getNextFrame()) != null; mFramesDuration += f.delay) {
                f.delay = f.delay > 0 ? f.delay : 100;
                mFrames.add(f);
            }
            decoder.release();
        }
        mLoopCount = loopCount;
    }

    public void setStateListener(AnimateStateListener listener) {
        mListener = listener;
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size when neither a movie nor any frame decoded.
        return mMovie != null ? mMovie.width() : !mFrames.isEmpty() ? mFrames.get(0).bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie != null ? mMovie.height() : !mFrames.isEmpty() ? mFrames.get(0).bitmap.getHeight() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Clamped to at least 1 so the modulo below never divides by zero when no frames decoded.
        int duration = Math.max(mMovie != null ? mMovie.duration() : mFramesDuration, 1);
        long t = mRunning ? SystemClock.uptimeMillis() - mStart : mElapsed;
        // Example: with duration 500 and loopCount 2, play stops once 1000 ms have passed; t
        // becomes 499 so the final frame is drawn, and mElapsed is reset so a later start plays
        // from the beginning.
        if (mRunning && mLoopCount > 0 && t >= (long) duration * mLoopCount) {
            t = duration - 1;
            stop();
            mElapsed = 0;
        }
        if (mMovie == null) {
            int k = 0;
            // Subtracts each frame's delay from the position within the loop until it goes
            // negative, never passing the last frame; with delays 100, 200, 100 and position 250,
            // left goes 150 then -50, so frame 1 is drawn.
            for (long left = t % duration; k < mFrames.size() - 1 && (left -= mFrames.get(k).delay) >= 0; k++) {
            }
            if (!mFrames.isEmpty()) canvas.drawBitmap(mFrames.get(k).bitmap, null, b, mPaint);
        } else {
            mMovie.setTime((int) (t % duration));
            int save = canvas.save();
            canvas.translate(b.left, b.top);
            // Scales from the movie's own size to the bounds so the frame fills them.
            canvas.scale((float) b.width() / mMovie.width(), (float) b.height() / mMovie.height());
            mMovie.draw(canvas, 0, 0, mPaint);
            canvas.restoreToCount(save);
        }
        // Requests the next draw, which keeps the animation going until stop.
        if (mRunning) invalidateSelf();
    }

    @Override
    public void start() {
        if (mRunning) return;
        mRunning = true;
        // Backdates the start by the time already played, so elapsed time continues from the
        // pause.
        mStart = SystemClock.uptimeMillis() - mElapsed;
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!mRunning) return;
        mRunning = false;
        // Saves the time played so the next start resumes from it.
        mElapsed = SystemClock.uptimeMillis() - mStart;
        if (mListener != null) mListener.onStop();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
