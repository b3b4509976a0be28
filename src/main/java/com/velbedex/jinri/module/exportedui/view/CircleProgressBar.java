/*
 * ImageView that draws its image clipped to a circle with a BitmapShader. When a stroke width is
 * set, it also draws a full background ring and a progress arc starting at twelve o'clock. Each
 * change of image or size calls updateShader, which rebuilds the shader, the paints and the
 * geometry from the current size. setProgress turns a value into a percentage of max, then into a
 * sweep angle, and schedules a redraw. laidOut and shaderPending defer shader work requested while
 * the superclass constructor is still running.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.system.Application;

public class CircleProgressBar extends ImageView{

    private BitmapShader shader;
    private Bitmap bitmap;
    private final RectF circleBounds = new RectF();
    private final RectF arcBounds = new RectF();
    private final Paint circlePaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint backgroundPaint = new Paint();
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * These two fields have no initializers, so values written during the superclass constructor
     * survive. That is what lets a deferred shader request be replayed after attributes are read.
     */
    private boolean laidOut;
    private boolean shaderPending;
    private int      progressColor = 0xff00ff00;
    private int      backgroundColor = 0xffffffff;
    private int      strokeWidth = 0;
    /**
     * While max is 0, every progress value maps to 0 percent.
     */
    private int   max = 0 ;
    /**
     * 圆半径
     */
    private float radius;
    
    /**
     * Sweep of the progress arc in degrees, set only by setProgress.
     */
    private int sweepAngle;

    public CircleProgressBar(Context context) {
        super(context);
        laidOut = true;
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Styleable index 0 is the progress color, 1 the stroke width and 2 the background ring
        // color.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.CircleProgressBar, defStyle, 0);
        strokeWidth = a.getDimensionPixelSize(1, 0);
        progressColor = a.getColor(0, 0xff00ff00);
        backgroundColor = a.getColor(2, 0xffffffff);
        a.recycle();

        // Marks construction as done and replays a shader build that was requested before the
        // paints and stroke width were ready.
        laidOut = true;
        if (shaderPending) {
            updateShader();
            shaderPending = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a drawable nothing is drawn, including the rings.
        if (getDrawable() == null) {
            return;
        }
        // No shader matrix is set, so bitmap pixels map one to one from the view's top-left
        // corner. Edge pixels are clamped beyond the bitmap.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
        if (strokeWidth != 0){
            // The full background ring is drawn first, then the progress arc on top, both starting
            // at -90 degrees, the top of the circle.
            canvas.drawArc(arcBounds, -90f, 360f, false, backgroundPaint);
            canvas.drawArc(arcBounds, -90f, sweepAngle , false, progressPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public void setMax( int max){
        // A value of zero or less is ignored and the previous max stays.
        if(max > 0){
            this.max = max;
        }
    }

    private int percentOf(int value){
        int resultValue = 0;
        if(max == 0){
            resultValue = 0;
        }else {
            // Example: value 1 with max 300 gives ceil(0.33) = 1. Value 450 gives 150, clamped to
            // 100. Zero or negative values end up as 0.
            resultValue = (int) Math.ceil((((double) value/ (double) max) * 100.0));
            if(resultValue < 1) {
                resultValue = 0;
            } else if(resultValue > 100) {
                resultValue = 100;
            }
        }
        return resultValue;
    }

    public void setProgress( int progress ){
        // Maps 0 percent to 20 degrees and 100 percent to 360 degrees. For example, 50 percent
        // gives 170 + 20 = 190. The arc is therefore never empty.
        progress = (int) (percentOf(progress) * 3.4) + 20;
        // The redraw is scheduled only when the angle actually changes.
        if(progress!=sweepAngle){
            sweepAngle = progress;
            Application.getInstance().postTask(new Runnable() {
                @Override
                public void run() {
                    postInvalidate();
                }
            });
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId){
        super.setImageResource(resId);
        // Reads the drawable back after super has resolved the resource.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    /**
     * Convert a drawable to a bitmap.
     *
     * @return the bitmap, or null if it could not be created
     */
    private Bitmap drawableToBitmap (Drawable drawable) {
        // Stays null for a null drawable, or when creating the copy fails (no positive size or out of memory).
        Bitmap bitmap = null;

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // The drawable's own bitmap is used directly, with no copy.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap created;
                    //Single color bitmap will be create of 1x1 pixel
                    if (drawable instanceof ColorDrawable)   {
                        // A 1x1 bitmap with a CLAMP shader fills the whole circle with that one
                        // color.
                        created = Bitmap.createBitmap(1, 1, bitmapConfig);
                    } else {
                        // Drawables without an intrinsic size report -1. That makes createBitmap
                        // throw IllegalArgumentException, caught below.
                        created = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
                    }

                    Canvas canvas = new Canvas(created);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    bitmap = created;
                } catch (OutOfMemoryError e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return bitmap;
    }

    private void updateShader() {
        // Reached from the superclass constructor before the paints and attributes exist. The
        // request is only recorded here.
        if (!laidOut) {
            shaderPending = true;
            return;
        }
        // A null bitmap leaves the previous shader, paints and geometry in place.
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        circlePaint.setAntiAlias(true);
        circlePaint.setShader(shader);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);

        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);

        final int availableWidth  = getWidth();
        final int availableHeight = getHeight();
        // Calculate the radius
        radius = Math.min(availableWidth - getPaddingLeft() - getPaddingRight() - strokeWidth*2, availableHeight - getPaddingTop() - getPaddingBottom() - strokeWidth*2) / 2;

        Point center = new Point();
        center.x = availableWidth / 2;
        center.y = availableHeight / 2;

        // Continuing the example: center 50, 50 - 46 - 2 = 2 and the right edge is 98. The stroke
        // is centered on these bounds, so the ring spans 0 to 4 and meets the circle's edge at 4.
        float left = center.x -radius - strokeWidth/2;
        float top = center.y - radius - strokeWidth/2;
        float right = center.x + radius + strokeWidth/2;
        float bottom = center.y + radius + strokeWidth/2;

        arcBounds.set(left , top , right , bottom);
        circleBounds.set(left , top , right , bottom);
        invalidate();
    }

}
