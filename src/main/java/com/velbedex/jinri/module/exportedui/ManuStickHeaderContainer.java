package com.velbedex.jinri.module.exportedui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with no added behavior; its three constructors pass straight through, so it can
 * be built in code or inflated from XML with or without a default style.
 */
public class ManuStickHeaderContainer extends RelativeLayout {

    public ManuStickHeaderContainer(final Context context) {
        super(context);
    }

    public ManuStickHeaderContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ManuStickHeaderContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
