/*
 * Custom view that fills itself with a solid quarter ellipse in the colour given by setColor. The
 * curved edge runs from the top-right corner to the bottom-left corner, with the centre at the
 * top-left.
 */
package com.velbedex.jinri.module.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class Arc extends View {

    private Paint paint;
    private RectF arcRect;
    private int color;


    public Arc(Context context) {
        super(context);
        initPaint();
    }

    public Arc(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public Arc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        arcRect = new RectF();
    }

    /**
     * Stores the colour only. It shows up the next time onDraw runs.
     */
    public void setColor(int c) {
        color = c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // The rectangle is centred on the view's top-left corner, and the 0 to 90 degree sweep
        // draws its lower-right quarter. For a 100x50 view the rect is (-100,-50,100,50) and the
        // wedge exactly fills the view.
        arcRect.set(-getWidth(), -getHeight(), getWidth(), getHeight());
        canvas.drawArc(arcRect, 0, 90, true, paint);
    }
}
