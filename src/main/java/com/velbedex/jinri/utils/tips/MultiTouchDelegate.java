/*
 * A TouchDelegate that forwards each touch event to several child delegates, so one parent view
 * can enlarge the hit areas of more than one child.
 */
package com.velbedex.jinri.utils.tips;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MultiTouchDelegate extends TouchDelegate {
    private static final Rect emptyRect;

    static {
        emptyRect = new Rect();
    }

    private final List<TouchDelegate> delegates;

    /**
     * The base class is given an empty rect, since the hit areas that matter belong to the added
     * delegates.
     */
    public MultiTouchDelegate(View view) {
        super(emptyRect, view);
        delegates = new ArrayList<>();
    }

    public void addDelegate(TouchDelegate delegate) {
        if (delegate != null) {
            delegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean success = false;
        // Every delegate sees the event even after one has handled it, and the result is true if
        // any of them did.
        for (TouchDelegate delegate : delegates) {
            // A delegate may shift the event location, so restore it for each one
            event.setLocation(x, y);
            success |= delegate.onTouchEvent(event);
        }
        return success;
    }
}
