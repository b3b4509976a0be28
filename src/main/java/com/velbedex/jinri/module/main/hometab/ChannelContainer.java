/*
 * A horizontal LinearLayout for channel items that can publish the on-screen bounds of one marked
 * child. selectPosition (-1 for none) marks that child and is set while the bar rebuilds its
 * items. getChannelPosition reads parentView, parentLeft and scrollOffset, so setParentLeftTop and
 * setScrollOffset have to be called first. When the marked child is at least partly on screen, it
 * posts a TabBoundsEvent through RxBus.
 */
package com.velbedex.jinri.module.main.hometab;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velbedex.jinri.common.rx.RxBus;

public class ChannelContainer extends LinearLayout {
    private int parentTop;
    private int parentLeft;
    private int measuredWidth;
    private int scrollOffset;
    private int selectPosition = -1;
    private View parentView;

    public ChannelContainer(Context context) {
        super(context);
    }

    public ChannelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
    }

    /**
     * Does nothing while selectPosition is -1.
     */
    public void getChannelPosition() {
        if (selectPosition != -1) {
            int[] position = new int[2];
            getLocationInWindow(position);
            ChannelItem selectView = (ChannelItem) getChildAt(selectPosition);
            Rect result = new Rect();
            selectView.getGlobalVisibleRect(result);


            Rect parentRect = new Rect();
            parentView.getGlobalVisibleRect(parentRect);
            //childview 超出屏幕时，就要进行判断
            int left = result.left + selectView.getMeasuredWidth();
            // Posts only while the child's right end, measured from its visible left, is past 0
            // and within half a width of the parent's visible right: with parent right 1080 and
            // width 100, that range is 0 to 1130.
            if (left > 0 && left < parentRect.right + selectView.getMeasuredWidth() / 2) {
                Rect rect = new Rect();
                // x comes from the child's left in the row plus the bar's left, minus the scroll;
                // top and bottom are shifted by the row's y position in the window.
                rect.left = selectView.getLeft() + parentLeft - scrollOffset;
                rect.top = selectView.getTop() + position[1];
                rect.right = selectView.getRight() + parentLeft - scrollOffset;
                rect.bottom = selectView.getBottom() + position[1];
                // The event is built with the visible rect and the trimmed label, and its bounds
                // field is then set to the computed rect.
                TabBoundsEvent event = new TabBoundsEvent(result, selectView.getText().toString().trim());
                event.bounds = rect;
                RxBus.getInstance().post(event);
            }
        }
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setParentLeftTop(int parentLeft, int parentTop, View parentView) {
        this.parentLeft = parentLeft;
        this.parentTop = parentTop;
        this.parentView = parentView;
    }
}
