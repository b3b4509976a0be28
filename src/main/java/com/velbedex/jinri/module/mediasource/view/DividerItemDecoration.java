package com.velbedex.jinri.module.mediasource.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A line of the given height and colour under each row of a vertical list, inset left and right. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final int marginLeft;
    private final int marginRight;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int height, int color, int marginLeft, int marginRight) {
        this.height = height;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(marginLeft, child.getBottom(), right, child.getBottom() + height, paint);
        }
    }
}
