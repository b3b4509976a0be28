/*
 * HorizontalScrollView that, during construction, replaces its superclass's private mScroller
 * field with an OverScroller it creates, using reflection. It forwards every scroll change to any
 * number of registered listeners. onSaveInstanceState returns null, so the framework restores no
 * scroll position for this view.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomHorizontalScrollView extends HorizontalScrollView {

	/* we make our own scroller and use the reflection to replace the system default
	    scroller mScroller of the HorizontalScrollView with our scroller.
	 */
	private OverScroller scroller;

	public CustomHorizontalScrollView(Context context) {
		super(context);
		replaceScroller(context);
	}
	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		replaceScroller(context);
	}
	public CustomHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		replaceScroller(context);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// super must still be called, because the framework throws IllegalStateException if a
		// derived view skips it. Only the returned state is discarded.
		super.onSaveInstanceState();
		return null;
	}
	
		
	private void replaceScroller(Context context) {
		// If the field is missing or inaccessible, the error is printed and the default scroller
		// stays in use.
		try{
			Field mScroller;
			mScroller = HorizontalScrollView.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);		
			scroller = new OverScroller(context);
			mScroller.set(this,  scroller);			
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	private String tag = "HorizontalScrollViewEx";
	private List<OnScrollChangedListener> scrollListeners;
	
	public interface OnScrollChangedListener{
		void onScrollChanged2(int xPosition, int yPosition, int xOldPosition, int yOldPosition);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListeners!=null){
			
			// Listeners run in registration order, after the superclass has handled the change.
			for(OnScrollChangedListener scrollListener:scrollListeners){
				scrollListener.onScrollChanged2(l, t, oldl, oldt);
			}
		}		
	}
	
	/**
	 * Each call appends to the list, which is created on first use. A listener added twice is
	 * called twice, and none are ever removed.
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener){
		if(scrollListeners==null){
			scrollListeners = new ArrayList<OnScrollChangedListener>();
		}
		scrollListeners.add(scrollChangedListener);
	}
	
}
