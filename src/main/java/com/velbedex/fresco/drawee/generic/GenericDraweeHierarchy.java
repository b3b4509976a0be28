/*
 * Draws every layer itself through one root drawable instead of stacking child drawables. Setters
 * store a layer or a flag and invalidate the root; the controller calls reset at submit, then
 * setProgress, setImage or setFailure, and draw picks layers from mActual, mLoading and mFailed.
 * Each layer's callback is the root, so a layer's invalidation or scheduling passes through the
 * root's own callback. The fade is based on time: draw reads the clock and invalidates itself
 * until the fade ends.
 */
package com.velbedex.fresco.drawee.generic;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.interfaces.DraweeHierarchy;

/**
 * Layers drawn into one top-level drawable: the placeholder until the image is shown (the image
 * fades in over it), the progress bar while loading, the failure image after a failure; all
 * clipped to the rounding and framed by its border.
 */
public class GenericDraweeHierarchy implements DraweeHierarchy {
    private final Resources mResources;
    /**
     * mActual is the loaded image; the builder gives no value for it, and it is set only through
     * setImage or reset.
     */
    private Drawable mPlaceholder, mProgressBar, mFailure, mActual;
    private ScalingUtils.ScaleType mPlaceholderScaleType, mProgressBarScaleType, mFailureScaleType, mActualScaleType;
    private RoundingParams mRoundingParams;
    /**
     * Fade length in milliseconds; zero or less turns fading off.
     */
    private int mFadeDuration;
    /**
     * Uptime at which the current fade began, or 0 when no fade is running.
     */
    private long mFadeStart;
    /**
     * mLoading shows the progress bar; mFailed shows the failure image while no actual image is
     * set.
     */
    private boolean mLoading, mFailed;
    private final RootDrawable mRoot = new RootDrawable();

    /**
     * Copies the builder's settings, so later changes to the builder's fields do not reach this
     * hierarchy.
     */
    GenericDraweeHierarchy(GenericDraweeHierarchyBuilder b) {
        mResources = b.mResources;
        mFadeDuration = b.mFadeDuration;
        mPlaceholder = b.mPlaceholder;
        mPlaceholderScaleType = b.mPlaceholderScaleType;
        mProgressBar = b.mProgressBar;
        mProgressBarScaleType = b.mProgressBarScaleType;
        mFailure = b.mFailure;
        mFailureScaleType = b.mFailureScaleType;
        mActualScaleType = b.mActualScaleType;
        mRoundingParams = b.mRoundingParams;
        attach(mPlaceholder);
        attach(mProgressBar);
        attach(mFailure);
    }

    @Override
    public Drawable getTopLevelDrawable() {
        return mRoot;
    }

    public Resources getResources() {
        return mResources;
    }

    private void attach(Drawable d) {
        if (d != null) d.setCallback(mRoot);
    }

    public void setPlaceholderImage(Drawable drawable) {
        mPlaceholder = drawable;
        attach(drawable);
        mRoot.invalidateSelf();
    }

    public void setPlaceholderImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        mPlaceholderScaleType = scaleType;
        setPlaceholderImage(drawable);
    }

    public void setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        mFailure = drawable;
        mFailureScaleType = scaleType;
        attach(drawable);
        mRoot.invalidateSelf();
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        mActualScaleType = scaleType;
        mRoot.invalidateSelf();
    }

    public void setFadeDuration(int durationMs) {
        mFadeDuration = durationMs;
    }

    public RoundingParams getRoundingParams() {
        return mRoundingParams;
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        mRoundingParams = roundingParams;
        mRoot.invalidateSelf();
    }

    /** Back to the placeholder, with the progress bar shown. */
    public void reset() {
        setActual(null);
        mFailed = false;
        mLoading = true;
        // Level 0 empties the progress bar for the new load.
        if (mProgressBar != null) mProgressBar.setLevel(0);
        mRoot.invalidateSelf();
    }

    public void setImage(Drawable drawable, boolean immediate) {
        setActual(drawable);
        mLoading = false;
        mFailed = false;
        // A value of 0 draws the image at full alpha at once; otherwise it marks the start time
        // for the fade in draw.
        mFadeStart = immediate || mFadeDuration <= 0 ? 0 : SystemClock.uptimeMillis();
        mRoot.invalidateSelf();
    }

    public void setProgress(float progress) {
        // Drawable levels run from 0 to 10000: progress 0.42 becomes level 4200.
        if (mProgressBar != null) mProgressBar.setLevel(Math.round(progress * 10000));
        mRoot.invalidateSelf();
    }

    public void setFailure() {
        // Any actual image is kept; the failure image is drawn only when no actual image is set.
        mLoading = false;
        mFailed = true;
        mRoot.invalidateSelf();
    }

    private void setActual(Drawable drawable) {
        // The old image stops calling back into the root, so it cannot trigger redraws after it is
        // replaced.
        if (mActual != null && mActual != drawable) mActual.setCallback(null);
        mActual = drawable;
        attach(drawable);
    }

    private class RootDrawable extends Drawable implements Drawable.Callback {
        private final Matrix mMatrix = new Matrix();
        private final Path mPath = new Path();
        private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            int save = canvas.save();
            RoundingParams r = mRoundingParams;
            if (r != null && (r.getRoundAsCircle() || r.getCornersRadius() > 0)) {
                mPath.reset();
                if (r.getRoundAsCircle()) {
                    // A circle whose diameter is the smaller side: 200x100 bounds give radius 50
                    // around the center.
                    mPath.addCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2f, Path.Direction.CW);
                } else {
                    mPath.addRoundRect(new RectF(b), r.getCornersRadius(), r.getCornersRadius(), Path.Direction.CW);
                }
                canvas.clipPath(mPath);
            }
            int alpha = 255;
            if (mActual != null && mFadeStart > 0) {
                long t = SystemClock.uptimeMillis() - mFadeStart;
                if (t < mFadeDuration) {
                    // Example: 150 ms into a 300 ms fade gives alpha 127; invalidating asks for
                    // the next frame.
                    alpha = (int) (255 * t / mFadeDuration);
                    invalidateSelf();
                } else {
                    // The fade is done; clearing the start time stops further self-invalidation.
                    mFadeStart = 0;
                }
            }
            // The failure image shows only when there is no actual image, a failure was set, and a
            // failure drawable exists.
            boolean failureShown = mActual == null && mFailed && mFailure != null;
            // The placeholder stays under the actual image only while it fades in, and is hidden
            // while the failure image shows.
            if (mPlaceholder != null && (mActual == null || alpha < 255) && !failureShown) drawLayer(canvas, mPlaceholder, mPlaceholderScaleType, 255);
            if (mActual != null) {
                drawLayer(canvas, mActual, mActualScaleType, alpha);
            } else if (failureShown) {
                drawLayer(canvas, mFailure, mFailureScaleType, 255);
            } else if (mLoading && mProgressBar != null) {
                drawLayer(canvas, mProgressBar, mProgressBarScaleType, 255);
            }
            // Restoring before the border is drawn keeps the rounding clip from cutting the
            // stroke.
            canvas.restoreToCount(save);
            if (r != null && r.getBorderWidth() > 0) {
                float w = r.getBorderWidth();
                mBorderPaint.setStyle(Paint.Style.STROKE);
                mBorderPaint.setStrokeWidth(w);
                mBorderPaint.setColor(r.getBorderColor());
                if (r.getRoundAsCircle()) {
                    canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), (Math.min(b.width(), b.height()) - w) / 2f, mBorderPaint);
                } else {
                    RectF rect = new RectF(b);
                    // The stroke is centered on its path, so insetting by half its width keeps it
                    // inside the bounds; a width of 4 insets by 2, as the circle radius does.
                    rect.inset(w / 2, w / 2);
                    canvas.drawRoundRect(rect, r.getCornersRadius(), r.getCornersRadius(), mBorderPaint);
                }
            }
        }

        private void drawLayer(Canvas canvas, Drawable d, ScalingUtils.ScaleType type, int alpha) {
            Rect b = getBounds();
            int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
            d.setAlpha(alpha);
            // A layer with no intrinsic size or no scale type, or one using FIT_XY, is stretched
            // to the bounds.
            if (w <= 0 || h <= 0 || type == null || type == ScalingUtils.ScaleType.FIT_XY) {
                d.setBounds(b);
                d.draw(canvas);
                return;
            }
            // Otherwise the layer keeps its own size, and the scale matrix maps it into the
            // clipped bounds.
            d.setBounds(0, 0, w, h);
            int save = canvas.save();
            canvas.clipRect(b);
            canvas.concat(ScalingUtils.getTransform(mMatrix, b, w, h, type));
            d.draw(canvas);
            canvas.restoreToCount(save);
        }

        /**
         * Alpha and color filter set on the root are ignored; layer alpha comes from the fade.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // Requests from the layers are forwarded to whatever callback the root itself has.
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    }
}
