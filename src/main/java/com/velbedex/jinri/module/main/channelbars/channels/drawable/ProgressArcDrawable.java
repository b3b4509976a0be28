/*
 * Draws an icon centered in its bounds, then a full-circle track ring, then a progress arc whose
 * sweep follows the drawable level. Calling setLevel reaches onLevelChange, which stores the level
 * and invalidates so draw runs again. The sizes and the icon are static, resolved once from
 * application resources when the class loads. Every instance shares them.
 */
package com.velbedex.jinri.module.main.channelbars.channels.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.velbedex.fresco.drawee.drawable.DrawableUtils;
import com.velbedex.jinri.R;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

public class ProgressArcDrawable extends Drawable {

    private static int ARC_RADIUS = DisplayUtils.dpToPx(20);
    private static int ARC_STROKE_WIDTH = DisplayUtils.dpToPx(3);
    private static int LABEL_TEXT_SIZE = DisplayUtils.spToPx(11);
    /**
     * Shared by every instance; drawIcon resets its bounds before each draw.
     */
    private static Drawable ICON = Application.getInstance().getResources().getDrawable(R.drawable.gif_item_btn_selector);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Translucent black: alpha byte 0x4d is 77 of 255.
     */
    private int mTrackColor = 0x4d000000;
    private int mProgressColor = 0xffffffff;
    private int mPadding = 0;
    private int mMax = 20;
    private int mLevel = 0;
    private boolean mLoading = false;
    private int mAlpha = 255;

    private Paint.Style mStyle = Paint.Style.STROKE;

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(mPadding, mPadding, mPadding, mPadding);
        // Sets all four sides to mPadding and reports true only when that padding is non-zero.
        return mPadding != 0;
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning true tells Drawable that the level change altered the appearance.
        mLevel = level;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        // mAlpha is kept apart because drawArc calls setColor for each arc, which replaces the
        // paint's alpha. The alpha is then reapplied on top of each color's own alpha.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return DrawableUtils.getOpacityFromColor(mPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
        // When mLoading is set and the level is 0, nothing is drawn, not even the icon.
        if (mLoading && mLevel == 0)
            return;

        drawIcon(canvas);
        // 10000 is the maximum drawable level, i.e. a full circle
        drawArc(canvas, 10000, mTrackColor);
        drawArc(canvas, mLevel, mProgressColor);
    }

    private void drawIcon(Canvas c) {
        c.save();

        Rect bounds = getBounds();
        // The halving is done in int before the float conversion, so a bottom of 101 with no
        // padding gives 50, not 50.5.
        float centerY = (bounds.bottom - 2 * mPadding) / 2;
        float centerX = (bounds.right - 2 * mPadding) / 2;
        // Shifts the canvas so the icon's top-left lands half its intrinsic size up and left of
        // the center. Drawing at 0,0 then centers it.
        c.translate(centerX - ICON.getIntrinsicWidth() / 2, centerY - ICON.getIntrinsicHeight() / 2);

        ICON.setBounds(0, 0, ICON.getIntrinsicWidth(), ICON.getIntrinsicHeight());
        ICON.draw(c);
        c.restore();
    }

    private void drawArc(Canvas c, int level, int color) {
        Rect bounds = getBounds();

        mPaint.setColor(color);
        // setColor comes first because it overwrites alpha. The alpha is then scaled by the
        // drawable alpha: the track's 77 stays 77 at mAlpha 255, and becomes 77*128/255 = 38 at
        // mAlpha 128.
        mPaint.setAlpha((color >>> 24) * mAlpha / 255);
        mPaint.setStrokeWidth(ARC_STROKE_WIDTH);
        mPaint.setStyle(mStyle);

        float centerY = (bounds.bottom - 2 * mPadding) / 2;
        float centerX = (bounds.right - 2 * mPadding) / 2;
        // Int arithmetic truncates. Level 5000 gives 180 degrees, 10000 gives 360, and 27 gives 0.
        float sweepAngle = level * 360 / 10000;

        RectF oval = new RectF(centerX - ARC_RADIUS, centerY - ARC_RADIUS, centerX + ARC_RADIUS, centerY + ARC_RADIUS);
        // Starts at -90, the 12 o'clock position, and sweeps clockwise. Passing false for
        // useCenter draws an open arc, not a wedge.
        c.drawArc(oval, -90, sweepAngle, false, mPaint);
    }
}
