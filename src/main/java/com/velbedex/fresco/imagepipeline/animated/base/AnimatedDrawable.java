package com.velbedex.fresco.imagepipeline.animated.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** Plays a GIF frame by frame (android.graphics.Movie); stops after the loop count (0 = forever). */
public class AnimatedDrawable extends Drawable implements Animatable {
    public interface AnimateStateListener {
        void onStop();
    }

    private final Movie mMovie;
    private final Bitmap mFirstFrame;
    private final int mLoopCount;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mRunning;
    private long mStart, mElapsed;
    private AnimateStateListener mListener;

    public AnimatedDrawable(byte[] bytes, int loopCount) {
        Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        mMovie = movie != null && movie.width() > 0 && movie.height() > 0 ? movie : null;
        mFirstFrame = mMovie == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        mLoopCount = loopCount;
    }

    public void setStateListener(AnimateStateListener listener) {
        mListener = listener;
    }

    @Override
    public int getIntrinsicWidth() {
        return mMovie != null ? mMovie.width() : mFirstFrame != null ? mFirstFrame.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mMovie != null ? mMovie.height() : mFirstFrame != null ? mFirstFrame.getHeight() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (mMovie == null) {
            if (mFirstFrame != null) canvas.drawBitmap(mFirstFrame, null, b, mPaint);
            return;
        }
        int duration = Math.max(mMovie.duration(), 1);
        long t = mRunning ? SystemClock.uptimeMillis() - mStart : mElapsed;
        if (mRunning && mLoopCount > 0 && t >= (long) duration * mLoopCount) {
            t = duration - 1;
            stop();
            mElapsed = 0;
        }
        mMovie.setTime((int) (t % duration));
        int save = canvas.save();
        canvas.translate(b.left, b.top);
        canvas.scale((float) b.width() / mMovie.width(), (float) b.height() / mMovie.height());
        mMovie.draw(canvas, 0, 0, mPaint);
        canvas.restoreToCount(save);
        if (mRunning) invalidateSelf();
    }

    @Override
    public void start() {
        if (mRunning) return;
        mRunning = true;
        mStart = SystemClock.uptimeMillis() - mElapsed;
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!mRunning) return;
        mRunning = false;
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
