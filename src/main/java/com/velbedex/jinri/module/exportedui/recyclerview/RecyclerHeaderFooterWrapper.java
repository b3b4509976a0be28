/*
 * Plain FrameLayout subclass with the three standard view constructors;
 * HeaderFooterRecyclerAdapter wraps each header and footer view in one before giving it to a view
 * holder.
 */
package com.velbedex.jinri.module.exportedui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RecyclerHeaderFooterWrapper extends FrameLayout {
    public RecyclerHeaderFooterWrapper(Context context) {
        super(context);
    }

    public RecyclerHeaderFooterWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerHeaderFooterWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
