/*
 * RelativeLayout that lets one listener see each touch event reaching its own onTouchEvent before
 * the default handling runs.
 */
package com.velbedex.jinri.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class PublishRootLayout extends RelativeLayout {

    public interface OnPreTouchEventListener{
        boolean onPreTouchEvent(MotionEvent ev);
    }

    private OnPreTouchEventListener preTouchListener;

    public PublishRootLayout(Context context) {
        super(context);
    }

    public PublishRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The || short-circuits: super.onTouchEvent runs only when there is no listener or it
        // returns false, and the result is true if either side consumed the event.
        return (null != preTouchListener)
                ?(preTouchListener.onPreTouchEvent(event) || super.onTouchEvent(event)) :
                super.onTouchEvent(event);
    }

    /**
     * 设置在本布局处理touch事件之前预先处理事件的监听器，
     * 监听器返回true时事件视为已处理
     * @param listener  for the touch event
     */
    public void setOnPreTouchEventListener(OnPreTouchEventListener listener){
        // Only one listener is kept; a later call replaces it and null removes it.
        this.preTouchListener = listener;
    }
}
