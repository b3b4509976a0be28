/*
 * An AsyncImageView whose measured height always equals its measured width, so the view is square.
 * Each measure pass also sets the drawee hierarchy to center-crop, so the image fills that square.
 */
package com.velbedex.jinri.job.image;

import android.content.Context;
import android.util.AttributeSet;

import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;

public class AsyncImageViewSquare extends AsyncImageView {
	public AsyncImageViewSquare(Context context) {
		super(context, null);
	}
	
	public AsyncImageViewSquare(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public AsyncImageViewSquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height spec is ignored. For example, a 300 px wide slot gives a 300x300 view.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

		getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
	}

}
