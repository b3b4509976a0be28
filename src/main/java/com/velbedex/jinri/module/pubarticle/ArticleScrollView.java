/*
 * A ScrollView that does not handle touch drags itself. When its height shrinks, it scrolls so
 * that the bottom edge of the descendant title_edt lines up with the new bottom edge of the view.
 */
package com.velbedex.jinri.module.pubarticle;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.velbedex.jinri.R;

public class ArticleScrollView extends ScrollView {
	public ArticleScrollView(Context context) {
		super(context);
	}

	public ArticleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArticleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false means this view never consumes touch events in its own handler, so
		// finger drags do not scroll it here.
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs only when the view gets shorter. Growth and width-only changes are ignored.
		// title_edt must exist among its descendants, or the next calls get a null view.
		if(oldh > h){
			View titleView = findViewById(R.id.title_edt);
			Rect rect = new Rect();
			titleView.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(titleView, rect);
			// rect.top + rect.height() is the title's bottom edge in this view's coordinates.
			// Subtracting h gives the scroll distance. Example: top 800, height 60 and new h 700
			// give a scroll of 160.
			smoothScrollBy(0, rect.top - h + rect.height());
		}
	}
}
