/*
 * A TextView that paints a filled quarter-ellipse wedge behind its text. Its oval's centre sits at
 * the view's top-left corner, so the wedge fans out across the view. setArcColor stores the colour
 * and invalidates. onDraw paints the wedge first and then lets TextView draw the text on top.
 * Until setArcColor is called the colour stays at int 0, which is fully transparent, so no wedge
 * is visible.
 */
package com.velbedex.jinri.module.feed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class RankNumTextView extends TextView {

    private Paint arcPaint;
    private int arcColor;
    private RectF arcBounds;

    public RankNumTextView(Context context) {
        super(context);
        initPaints();
    }

    public RankNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RankNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        arcPaint = new Paint();
        // Allocated once and reused on every onDraw.
        arcBounds = new RectF();
    }

    public void setArcColor(int color) {
        this.arcColor = color;
        // Triggers a redraw so the new colour appears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setColor(arcColor);

        // For a 40x30 view, the oval spans (-40,-30) to (40,30) and is centred on (0,0). The
        // 0-to-90 degree sweep covers the lower-right quarter, which is exactly the view's area,
        // cut off by the ellipse's edge.
        arcBounds.set(-getWidth(), -getHeight(), getWidth(), getHeight());
        // 在小控件大小的矩形区域内绘制一个扇形
        canvas.drawArc(arcBounds, 0, 90, true, arcPaint);

        // Runs after the arc so the rank text stays readable above it.
        super.onDraw(canvas);
    }
}
