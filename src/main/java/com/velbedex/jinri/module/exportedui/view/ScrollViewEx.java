/*
 * A ScrollView whose only addition is a public flashScrollbars() that calls the protected
 * awakenScrollBars(), so outside code can briefly reveal the scroll bars without scrolling.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {

    public ScrollViewEx(Context context) {
        super(context);
    }

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 唤醒滚动条使其显示
    public void flashScrollbars() {
        awakenScrollBars();
    }
}
