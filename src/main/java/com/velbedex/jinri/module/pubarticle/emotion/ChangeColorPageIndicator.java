/*
 * Draws a row of equal circles, one per page, and fades a highlight colour between two
 * neighbouring dots as a pager scrolls. onMeasure sizes the row from count, size and space. onDraw
 * paints every dot opaque in the unchecked colour, then overlays the checked colour on the current
 * and next dot. Callers pass scroll progress to scrollTo, which stores it and redraws.
 */
package com.velbedex.jinri.module.pubarticle.emotion;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.velbedex.jinri.StyleAttrs;

/**
 * 可更改颜色的页面指示器
 * 随页面滑动以透明度渐变显示当前选中的点
 */
public class ChangeColorPageIndicator extends View {


    //选中的颜色
    private int checkColor;
    //没有选中的颜色
    private int unCheckColor;
    //个数
    private int count;
    //间隔
    private int space;
    //大小
    private int size;

    private Paint paint;

    private int position;

    private float positionOffset;



    public ChangeColorPageIndicator(Context context) {
        this(context,null);
    }

    public ChangeColorPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public ChangeColorPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The loop visits only attributes present in the layout, so an absent one leaves its field
        // at 0, and with size or count at 0 nothing shows. The case labels are indices into this
        // styleable array, so they must follow its entry order.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,StyleAttrs.Styleable.ChangeColorPagerIndicator);
        int n=typedArray.getIndexCount();
        int attr;
        for(int i=0;i<n;i++){
            attr=typedArray.getIndex(i);
            switch (attr){
                case 0:
                    checkColor=typedArray.getColor(attr, Color.BLACK);
                    break;
                case 1:
                    space=typedArray.getDimensionPixelOffset(attr,
                            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics()));
                    break;
                case 2:

                    size=typedArray.getDimensionPixelSize(attr,
                            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5,getResources().getDisplayMetrics()));
                    break;
                case 3:
                    unCheckColor=typedArray.getColor(attr, Color.WHITE);
                    break;
                case 4:
                    count=typedArray.getInt(attr,0);
                    break;
            }
        }
        typedArray.recycle();
        paint=new Paint();
        position =0;
        // With position 0 and offset 1, onDraw gives dot 0 alpha 0 and dot 1 full alpha until the
        // first scrollTo.
        positionOffset=1;
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int widthSize=MeasureSpec.getSize(widthMeasureSpec);
        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int heightSize=MeasureSpec.getSize(heightMeasureSpec);
        //如果不是固定大小 宽度应该是所有点加上中间的距离再加上左右两边的padding
        int width=widthMode==MeasureSpec.EXACTLY ?widthSize :getPaddingLeft() +getPaddingRight()+count*size+(count-1)*space;
        int height=heightMode==MeasureSpec.EXACTLY ?heightSize :getPaddingTop()+getPaddingBottom()+size;

        setMeasuredDimension(width,height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(count>0) {
            paint.setColor(checkColor);
            for (int i = 0; i < count; i++) {
                drawDot(canvas, i, unCheckColor, 1);
            }

            // 当前页与下一页的选中色按滑动偏移量交替渐变
            drawDot(canvas, position, checkColor, 1 - positionOffset);
            // The modulo wraps the second dot to 0 at the last position, where an offset of 0
            // gives it alpha 0. At position 1 with offset 0.25, dot 1 gets alpha ceil(255*0.75) =
            // 192 and dot 2 gets ceil(63.75) = 64.
            drawDot(canvas, (position + 1) % count, checkColor, positionOffset);
        }
    }

    /**
     * 供viewpager滑动时调用
     */
    public void scrollTo(final int i, final float v) {
        // Because it takes an int and a float, it overloads View.scrollTo(int,int) rather than
        // overriding it, and it never moves the view's content.
        positionOffset=v;
        position=i;
        invalidate();

    }

    //画一个点
    private void drawDot(Canvas canvas, int i, int color, float alpha) {
        //半径
        float r= (float) (size/2.0);
        //圆心坐标
        float cx=r+(size+space)*i+getPaddingLeft();
        // Centres are size+space apart, starting at the left padding: with size 10, space 8 and
        // padding 4, dot 2 sits at x = 5+36+4 = 45.
        float cy=r+getPaddingTop();
        paint.setColor(color);
        // Alpha is set after the colour because setColor also replaces the alpha channel. The ceil
        // makes any positive fraction at least 1.
        paint.setAlpha((int)Math.ceil(255*alpha));
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawCircle(cx,cy,r,paint);
    }



    public int getCheckColor() {
        return checkColor;
    }

    public void setCheckColor(final int checkColor) {
        this.checkColor=checkColor;
        invalidate();
    }

    public int getUnCheckColor() {
        return unCheckColor;
    }

    public void setUnCheckColor(final int unCheckColor) {
        this.unCheckColor=unCheckColor;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count=count;
        // Count, space and size feed onMeasure, so their setters also request layout, while the
        // colour setters only redraw.
        requestLayout();
        invalidate();
    }

    public int getSpace() {
        return space;
    }

    public void setSpace(final int space) {
        this.space=space;
        requestLayout();
        invalidate();
    }

    public int getSize() {
        return size;
    }

    public void setSize(final int size) {
        this.size=size;
        requestLayout();
        invalidate();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(final Paint paint) {
        // drawDot resets colour, alpha, anti-aliasing and dither on every dot, so those settings
        // of a supplied paint don't survive a draw.
        this.paint=paint;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position=position;
        invalidate();
    }

    public float getPositonOffset() {
        return positionOffset;
    }

    public void setPositonOffset(final float positonOffset) {
        // Unlike scrollTo, this does not invalidate, so the new offset appears only at the next
        // redraw.
        this.positionOffset=positonOffset;
    }
}
