/*
 * A FrameLayout with no behaviour of its own. Its three constructors pass their arguments straight
 * to the superclass, so it can be created in code or inflated from XML.
 */
package com.velbedex.jinri.module.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PageContentRoot extends FrameLayout {

    public PageContentRoot(Context context) {
        super(context);
    }

    public PageContentRoot(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PageContentRoot(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

}
