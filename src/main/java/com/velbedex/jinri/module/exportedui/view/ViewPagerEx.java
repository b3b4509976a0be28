package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's ViewPager for tab and channel pages.
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
