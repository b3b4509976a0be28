package com.velbedex.jinri.module.exportedui.view;

import android.view.MotionEvent;

/**
 * Lets an outside handler take a list's touches first; the flag says whether the pull header is
 * at the top.
 */
public interface TouchInterceptor {

    boolean onInterceptTouch(MotionEvent ev, boolean headerAtTop);

    boolean onTouchDispatch(MotionEvent ev, boolean headerAtTop);
}
