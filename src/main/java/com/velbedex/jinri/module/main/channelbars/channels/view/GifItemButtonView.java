/*
 * Draws a GIF badge: a background drawable centered vertically, the large title "GIF" centered in
 * the view, and the size text with a shadow just below the background. Width is always the
 * background's intrinsic width, and height is taken from the parent's spec. Text positions are
 * computed on the first onDraw and cached behind mLayoutDone. onStartTemporaryDetach clears that
 * flag, so the next draw recomputes the positions. One Paint is shared by both labels, and
 * drawLabel resets its color, size and shadow for each.
 */
package com.velbedex.jinri.module.main.channelbars.channels.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

/**
 * Button for gif item.
 */
public class GifItemButtonView extends ImageView {

    private static String TEXT = "GIF";
    private static int TEXT_SIZE_LARGE = DisplayUtils.spToPx(17);
    private static int TEXT_COLOR = Color.WHITE;
    private static int TEXT_SIZE_SMALL = DisplayUtils.spToPx(12);
    /**
     * Used as the size text's color: white with alpha 0xE6, which is 230 of 255.
     */
    private static int SHADOW_COLOR = 0xE6FFFFFF;
    private static int DESC_OFFSET = DisplayUtils.dpToPx(3);

    private String mSize = "k";

    private Drawable mBackground, mProjection;
    private Paint mPaint;

    private int mTextX, mTextY;
    private int mSmallTextX, mSmallTextY;
    private int mCenterX, mCenterY;

    private boolean mLayoutDone = false;

    public GifItemButtonView(Context context) {
        super(context);
        initDrawables();
    }

    public GifItemButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public GifItemButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    public String getSize() {
        return mSize;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    private void initDrawables() {
        // The paint is created before any position can be computed. The background's bounds are
        // set once here, at its intrinsic size, and drawBackground only translates the canvas
        // before drawing it.
        initPaint();
        mBackground = Application.getInstance().getResources().getDrawable(R.drawable.gif_item_btn_selector);
        mBackground.setBounds(0, 0, mBackground.getIntrinsicWidth(), mBackground.getIntrinsicHeight());
        mProjection = Application.getInstance().getResources().getDrawable(R.drawable.channel_gif_projection_shape);
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    private void layoutAll() {
        computeCenter();
        computeTitlePosition();
        computeSmallTextPosition();
    }

    private void computeCenter() {
        mCenterX = getMeasuredWidth() / 2;
        mCenterY = getMeasuredHeight() / 2;
    }

    private void computeTitlePosition() {
        mPaint.setTextSize(TEXT_SIZE_LARGE);
        // Text height from ascent to descent; ascent is negative. For a height of 60 with ascent
        // -16 and descent 4: h is 20, (60-20)/2 is 20, and the baseline is 20+16 = 36.
        int h = (int) (mPaint.descent() - mPaint.ascent());
        mTextY = (int) ((getHeight() - h) / 2 - mPaint.ascent());
        mTextX = (int) ((getWidth() - mPaint.measureText(TEXT)) / 2);
    }

    private void computeSmallTextPosition() {
        mPaint.setTextSize(TEXT_SIZE_SMALL);
        // Puts the top of the small text DESC_OFFSET below the background's bottom edge, which is
        // the center plus half the background's height. Subtracting ascent turns that top into a
        // baseline.
        mSmallTextY = (int) (mCenterY + mBackground.getIntrinsicHeight() / 2 + DESC_OFFSET - mPaint.ascent());
        float x = getWidth() - mPaint.measureText(mSize);
        // Clamps so text wider than the view starts at 0 instead of a negative x.
        if(x < 0){
            x = 0;
        }
        mSmallTextX = (int) (x / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the width spec entirely and takes the height spec's size whatever its mode.
        setMeasuredDimension(mBackground.getIntrinsicWidth(), View.MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        mLayoutDone = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Computed here, not at construction, because getWidth and getHeight are only known after
        // layout.
        if (!mLayoutDone) {
            layoutAll();
            mLayoutDone = true;
        }
        drawBackground(canvas);
        drawLabel(1, TEXT, canvas);
        drawLabel(2, mSize, canvas);
    }

    private void drawBackground(Canvas c) {
        c.save();
        // Moves the background down so its middle sits on mCenterY.
        c.translate(0, mCenterY - mBackground.getIntrinsicHeight() / 2);
        mBackground.draw(c);
        c.restore();
    }

    /**
     * Draws a label: type 1 is the title, type 2 the size text below the background.
     */
    private void drawLabel(int t, String text, Canvas c) {
        c.save();
        switch (t) {
            case 1:
                mPaint.setColor(TEXT_COLOR);
                // The shared paint may still carry the shadow set by the size label on an earlier
                // draw. Clearing it keeps the title unshadowed.
                mPaint.clearShadowLayer();
                mPaint.setTextSize(TEXT_SIZE_LARGE);
                c.translate(mTextX, mTextY);
                break;
            case 2:
                mPaint.setColor(SHADOW_COLOR);
                mPaint.setTextSize(TEXT_SIZE_SMALL);
                mPaint.setShadowLayer(12, 0, 0, Color.BLACK);
                c.translate(mSmallTextX, mSmallTextY);
                break;
            default:
                break;
        }
        // Drawn at 0,0 after the translate, so the translated point is the text's baseline start.
        // A type other than 1 or 2 draws with whatever paint state is left over.
        c.drawText(text, 0, text.length(), 0, 0, mPaint);
        c.restore();
    }
}
