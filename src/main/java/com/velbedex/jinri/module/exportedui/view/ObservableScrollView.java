/*
 * ScrollView that reports every scroll change to a listener and keeps its scroll position across
 * layout passes. onMeasure records the current offsets, and onLayout scrolls back to them after
 * the superclass layout, so a relayout does not move the content.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    private ScrollListener scrollListener = null;
    
    
    
    private float lastScrollX = 0;
    private float lastScrollY = 0;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without a listener, only the superclass handling runs.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
    
    /**
     * 重写layout，布局后恢复测量前存储的滚动距离
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The offsets saved in onMeasure are read before super.onLayout and applied after it,
        // truncated back to whole pixels.
        int scrollX = (int) lastScrollX;
        int scrollY = (int) lastScrollY;
        super.onLayout(changed, l, t, r, b);
        scrollTo(scrollX, scrollY);
    }

    /**
     * 重写measure函数，测量前记录当前的滚动距离
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lastScrollX = getScrollX();
        lastScrollY = getScrollY();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
