package com.velbedex.jinri.module.exportedui.view;

import android.view.MotionEvent;

/**
 * The page view a ViewPagerEnhanced currently shows.
 */
public interface TouchPointHolder {

    int getIndexInParent();

    int findPointerIndex(MotionEvent event);

    boolean isTouchInside(MotionEvent event);
}
