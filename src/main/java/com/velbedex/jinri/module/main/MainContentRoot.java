/*
 * A LinearLayout with no behaviour of its own. Its three constructors pass their arguments
 * straight to the superclass, so it can be created in code or inflated from XML.
 */
package com.velbedex.jinri.module.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MainContentRoot extends LinearLayout {

    public MainContentRoot(Context context) {
        super(context);
    }

    public MainContentRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainContentRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
