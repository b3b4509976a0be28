/*
 * Measures a GridView to the full height of all its rows by handing its measurement a huge AT_MOST
 * height limit in place of the parent's height spec.
 */
package com.velbedex.jinri.module.main.channelbars.channels.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/*
 * Grid view that expands to show all of its rows, e.g. inside a scroll view.
 */
public class FixedGridView extends GridView {

    public FixedGridView(Context context) {
        super(context);
    }

    public FixedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits a MeasureSpec has for size, since
        // the top two bits hold the mode. An AT_MOST limit this large lets GridView add up the
        // height of every row.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
