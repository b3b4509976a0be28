package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Gallery pager. It knows the page view in front and lets a zoomed image pan, can be told to
 * leave touches alone (while it settles, or for touches starting at the side edge), swallows the
 * pointer-index errors ViewPager throws on multi-touch, and reports a drag pulled past the first
 * or last page.
 */
public class ViewPagerEnhanced extends ViewPager {

    public interface OverScrollListener {
        void onOverScrollStart();

        void onOverScrollEnd();
    }

    private boolean disableSideTouch, canDealWithTouch = true, overScrolling;
    private int pagerCount;
    private float downX;
    private TouchPointHolder currentView;
    private OverScrollListener overScrollListener;
    private final int sideWidth, overScrollDistance;

    public ViewPagerEnhanced(Context context) {
        this(context, null);
    }

    public ViewPagerEnhanced(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        sideWidth = (int) (20 * density);
        overScrollDistance = (int) (80 * density);
    }

    public void setIsDisableSideTouch(boolean disable) {
        disableSideTouch = disable;
    }

    public void setCanDealWithTouch(boolean can) {
        canDealWithTouch = can;
    }

    /**
     * @param lastIndex index of the last page
     */
    public void setpagerCount(int lastIndex) {
        pagerCount = lastIndex;
    }

    public TouchPointHolder getCurrentView() {
        return currentView;
    }

    public void setCurrentView(TouchPointHolder view) {
        currentView = view;
    }

    public Bitmap getCurrentBitmap() {
        return currentView instanceof TouchImagePreviewView ? ((TouchImagePreviewView) currentView).getImageBitmap() : null;
    }

    public void setOverScrollListener(OverScrollListener listener) {
        overScrollListener = listener;
    }

    private boolean ignored(MotionEvent ev) {
        return !canDealWithTouch || (disableSideTouch && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && ev.getX() < sideWidth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        if (ignored(ev) || (ev.getActionMasked() == MotionEvent.ACTION_MOVE && zoomedAwayFromEdge(ev))) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ignored(ev)) {
            return false;
        }
        checkOverScroll(ev);
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A zoomed page keeps horizontal drags to pan its image until the move reaches the image's
     * right edge (findPointerIndex gives 0) or left edge (isTouchInside gives false).
     */
    private boolean zoomedAwayFromEdge(MotionEvent ev) {
        return currentView instanceof TouchImagePreviewView && !((TouchImagePreviewView) currentView).isAtMinScale()
                && currentView.findPointerIndex(ev) != 0 && currentView.isTouchInside(ev);
    }

    private void checkOverScroll(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                boolean past = (getCurrentItem() == 0 && dx > 0) || (getCurrentItem() >= pagerCount && dx < 0);
                if (past && !overScrolling && overScrollListener != null) {
                    overScrolling = true;
                    overScrollListener.onOverScrollStart();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (overScrolling && overScrollListener != null
                        && Math.abs(ev.getX() - downX) > overScrollDistance) {
                    overScrollListener.onOverScrollEnd();
                }
                overScrolling = false;
                break;
        }
    }
}
