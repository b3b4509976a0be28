/*
 * GenericDraweeView with nothing added; each constructor forwards to its match, so the view starts
 * with the default hierarchy.
 */
package com.velbedex.fresco.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleDraweeView extends GenericDraweeView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
